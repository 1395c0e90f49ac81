package ak.pgasiniestros.core;

import ak.db.GeneradorSQL;
import ak.general.Cadenas;
import ak.general.Fecha;
import ak.general.Fichero;
import ak.general.Imagenes;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.kobjects.base64.Base64;

/**
 * Image record linked to a parte or a perjudicado, with its file on disk and an optional
 * thumbnail. ID Integer.MIN_VALUE means the image has not been inserted yet.
 */
public class Imagen {
	/**
	 * Image kinds stored in tipo. They decide how the file is re-encoded, which parte counter is
	 * updated and whether a communication is queued.
	 */
	public static final int DIBUJO = 0;
	public static final int FOTOGRAFIA = 1;
	public static final int FIRMA = 2;
	public static final int MUESTRA = 3;
	public static final int FIRMA_EMPLEADO = 4;
	private static final int TAM_ANCHO_MINIATURA = 100;
	private static final int TAM_MAX_ANCHO_DIBUJO_FIRMA = 240;

	public static final int TIPODOC_OTROS = 0;
	public static final int TIPODOC_PARTE = 1;
	public static final int TIPODOC_FOTO = 2;
	public static final int TIPODOC_FOTO_INICIO = 3;
	public static final int TIPODOC_FOTO_FIN = 4;
	public static final int TIPODOC_INFORME_EVALUACION = 5;
	public static final int TIPODOC_FACTURA_MATERIAL = 6;
	public static final int TIPODOC_FACTURA_FRANQUICIA = 7;
	public static final int TIPODOC_FACTURA_CONEXION = 8;
	public static final int TIPODOC_VALORACION = 9;

	public static final int TIPODOC_PRESUPUESTO = 10;

	static final int INTENTOS_MAXIMO_DE_ENVIO_SIN_COMPROBAR_COBERTURA = 2;

	/**
	 * Indica que el que firma es el empleado.
	 */
	public static final int ORIGEN_FIRMA_EMPLEADO=2;

	public static final int ORIGEN_FIRMA_ASEGURADO = 0;

	public static final int ORIGEN_FIRMA_REPRESENTANTE = 1;

	public static final int ORIGEN_FIRMA_PERJUDICADO =3;

	public static final TipoDocumento TipoDocumentoOtros = new TipoDocumento(TIPODOC_OTROS, "Otros");
	public static final TipoDocumento TipoDocumentoParte = new TipoDocumento(TIPODOC_PARTE, "Parte de trabajo");
	public static final TipoDocumento TipoDocumentoFoto = new TipoDocumento(TIPODOC_FOTO, "Foto");
	public static final TipoDocumento TipoDocumentoFotoInicio = new TipoDocumento(TIPODOC_FOTO_INICIO, "Foto de inicio trabajo");
	public static final TipoDocumento TipoDocumentoFotoFin = new TipoDocumento(TIPODOC_FOTO_FIN, "Foto de fin trabajo");
	public static final TipoDocumento TipoDocumentoInformeEvaluacion = new TipoDocumento(TIPODOC_INFORME_EVALUACION, "Informe de evaluación");
	public static final TipoDocumento TipoDocumentoFacturaMaterial = new TipoDocumento(TIPODOC_FACTURA_MATERIAL, "Factura de material");
	public static final TipoDocumento TipoDocumentoFacturaFranquicia = new TipoDocumento(TIPODOC_FACTURA_FRANQUICIA, "Factura de franquicia");
	public static final TipoDocumento TipoDocumentoFacturaConexion = new TipoDocumento(TIPODOC_FACTURA_CONEXION, "Factura de conexión");
	public static final TipoDocumento TipoDocumentoValoracion = new TipoDocumento(TIPODOC_VALORACION, "Valoración");
	public static final TipoDocumento TipoDocumentoPresupuesto = new TipoDocumento(TIPODOC_PRESUPUESTO, "Presupuesto");

	private String _nombre;
	private String _dni;
	private int _origen_firma;

	public String getNombreFirmante()
	{
		return _nombre;
	}

	public String getDNI()
	{
		return _dni;
	}

	public int getOrigenFirma()
	{
		return _origen_firma;
	}

	public void setNombreFirmante(String nomfirm)
	{
		_nombre=nomfirm;
	}

	public void setDNI(String dni)
	{
		_dni=dni;
	}

	public void setOrigenFirma(int origen)
	{
		_origen_firma=origen;
	}

	private int _tipo_doc;

	public int getTipoDocumento()
	{
		return _tipo_doc;
	}

	public void setTipoDocumento(int tipo)
	{
		_tipo_doc=tipo;
	}

	private boolean _es_documento;

	public boolean getEsDocumento()
	{
		return _es_documento;
	}


	public void setEsDocumento(boolean valor) {
		_es_documento=valor;
	}

	int ID;
	private int tipo;
	private String nombre;
	private String nombreminiatura;
	private int ref_perjudicado;
	private String coment;
	private int tipocli;
	/**
	 * Insertar sets this to Integer.MIN_VALUE when no parte is given.
	 */
	int ref_parte; // así la imagen se puede colgar ó del parte ó del perjudicado con ref_parte = MIN_VALUE
	private boolean enviado;
	int id_parte = -1;

	int intentos;
	int intentos_redlocal;

	/**
	 * When true, miniaturaToBitmap writes the thumbnail file and stores its path the first time it
	 * finds none.
	 */
	boolean generarbitmapminiaturasinoexiste; // Indica si se debe crear el fichero miniatura cuando no existe

	/**
	 * Crea el objeto imagen basado con el ID del parte al que está referenciada
	 */
	Imagen (int id, int ref_parte, int tipo, String nombre, int ref_perju, int tipo_cli, String comen)
	{
		inicializar (id, ref_parte, tipo, nombre, ref_perju,tipo_cli,comen,
				false, 0, 0, Fecha.getNuevaFechaCero(),TIPODOC_FOTO, null, true, false, null, null, Integer.MIN_VALUE, -1);
	}

	Imagen (int id, int ref_parte, int tipo, String nombre, int ref_perju, int tipo_cli, String comen, boolean env,
			int intentos, int intentos_redlocal, Date fecha_creacion, int tipodoc, String nombreminiatura, boolean generarbitmapminiatura_sinoexiste,
			boolean es_documento, String nombre_firmante, String dni, int origen_firma)
	{
		inicializar (id, ref_parte, tipo, nombre, ref_perju,tipo_cli,comen, env, intentos, intentos_redlocal, fecha_creacion, tipodoc, nombreminiatura, generarbitmapminiatura_sinoexiste,
				es_documento, nombre_firmante, dni, origen_firma, -1);
	}

	public Imagen(int tipo, String nombre) {
		// TODO: ¿QUÉ VALORES PONER EN LOS CAMPOS REF_PERJUDICADO Y TIPOCLI?

		inicializar(Integer.MIN_VALUE, tipo,tipo,nombre,Integer.MIN_VALUE,0,"",false,tipo,tipo,Fecha.getNuevaFechaCero(), TIPODOC_FOTO, null, true,false, null, null, Integer.MIN_VALUE, -1);
	}

	private void inicializar (int id, int ref_parte, int tipo, String nombre, int ref_perju,int tipo_cli, String comen, boolean env,
			int intentos, int intentos_redlocal, Date fecha_creacion, int tipodoc, String nombreminiatura, boolean generarbitmapminiatura_sinoexiste,
			boolean es_documento, String nombre_firmante, String dni, int origen_firma, int idparte)
	{
		ID = id;
		this.ref_parte = ref_parte;
		this.tipo = tipo;
		this.nombre = nombre;
		this.ref_perjudicado = ref_perju;
		this.tipocli = tipo_cli;
		this.coment = comen;
		this.intentos = intentos;
		this.intentos_redlocal = intentos_redlocal;
		this.enviado = env;
		this.nombreminiatura = nombreminiatura;
		generarbitmapminiaturasinoexiste = generarbitmapminiatura_sinoexiste;
		_es_documento = es_documento;
		_tipo_doc = tipodoc;
		_fecha_creacion =fecha_creacion;
		_dni=dni;
		_nombre=nombre_firmante;
		_origen_firma=origen_firma;
		id_parte = idparte;
	}

	void setEnviado (boolean env)
	{
		enviado = env;
	}


	void setNombreMinuatura (String nom)
	{
		this.nombreminiatura = nom;
	}

	String getNombreMiniatura ()
	{
		return nombreminiatura;
	}

	public int getTipo()
	{
		return tipo;
	}

	void setTipo(int tipo)
	{
		this.tipo = tipo;
	}

	public String getNombre()
	{
		return nombre;
	}

	void setNombre (String nombre)
	{
		this.nombre = nombre;
	}

	public boolean getEnviado()
	{
		return enviado;
	}

	public int getTipoCliente()
	{
		return tipocli;
	}

	public String getComentarios()
	{
		return coment;
	}

	public void setTipoCliente(int t){
		tipocli=t;
	}
	public void setComentarios(String c){
		coment = c;
	}

	/**
	 * Devuelve el perjudicado al que está referenciado este objeto
	 * @return ID del objeto Perjudicado<br>
	 * Ó Integer.MIN_VALUE si no está referenciado a nadie
	 */
	public int getIDPerjudicado()
	{
		return ref_perjudicado;
	}

	public void setIDPerjudicado (int idperju)
	{
		this.ref_perjudicado = idperju;
	}

	private Date _fecha_creacion;

	Date getFechaCreacion() {
		return _fecha_creacion;
	}

	void setFechaCreacion(Date fec) {
		_fecha_creacion = fec;
	}

	/**
	 * Vuelve a generar en disco el fichero de la imagen con la resolución y calidad establecidas
	 *
	 * @throws Exception
	 */
	private void ajustarImagenATamanyoMaximo() throws Exception {
		// Photos and samples are re-encoded only when a maximum length is configured (> 0).
		// Signatures and drawings are always re-encoded. Other kinds keep the file as it is.
		Bitmap img_actual = toBitmap();
		if (this.getTipo() == Imagen.FOTOGRAFIA || this.getTipo() == Imagen.MUESTRA) {
			if (Sistema.c.getLongitudMaxImg()>0)
			{
				if (img_actual == null)
				{
					throw(new Exception("Se ha producido un error al guardar la imagen (fotografia o muestra)"));
				}
				Imagenes.GeneraFichero(img_actual, this.nombre, Bitmap.CompressFormat.JPEG, Sistema.getCalidadFoto());
			}
		} else if (this.getTipo() == Imagen.FIRMA || this.getTipo() == Imagen.DIBUJO) {
			if (img_actual == null)
			{
				throw(new Exception("Se ha producido un error al guardar la imagen (firma o dibujo)"));
			}
			Imagenes.GeneraFichero(img_actual, this.nombre, Bitmap.CompressFormat.JPEG, Sistema.getCalidadFoto());
		}
		img_actual.recycle();
	}

	/**
	 * Este metodo inserta la imagen en el disco usando la ruta absoluta nombre y en la base de daros con el objeto Parte p<br>
	 * El nombre final sera parte del nombre generado por la tabla
	 * @param p Objeto parte al que se referencia
	 * @return True si todo fue bien
	 * @throws Exception
	 */
	public boolean Insertar (Parte p) throws Exception
	{
		// Any object serves as the transaction key. The same instance must be passed to accept and
		// close.
		Object trans = new Object();

		BaseDeDatos.ComenzarTransaccion(trans);
		ServicioWeb s = null;
		if (p != null) {
			ref_parte = p.ID;
		} else {
			ref_parte = Integer.MIN_VALUE;
		}
		try {
			if (p != null) {
				s = ServicioWeb.get(p.getIdServicioWeb());
				// PGASiniestros servers hold at most 2 drawings per parte. The count is taken
				// before inserting, so the third one is rejected.
				if ((s.getTipoAplicacion() == TipoAplicacion.PGASiniestros && this.getTipo() == DIBUJO)) {
					int numimagenes = BaseDeDatos.NumeroDeImagenes(p, Imagen.DIBUJO);
					if (numimagenes >= 2) {
						throw new Exception(
						"El servidor donde se enviará este dibujo solo puede almacenar 2 por parte, deberá borrar alguno");
					}
				}
			}

			// Se guarda la fecha de la imagen si el parámetro está activo y es una firma o fotografía
			if (s != null && s.ParametroActivo(38) && (this.getTipo() == FIRMA || this.getTipo() == FOTOGRAFIA))
			{
				this.setFechaCreacion(s.getAhora());
			}

			if (BaseDeDatos.Insertar(this) == false)
				throw (new Exception("No se pudo insertar la imagen en la base de datos"));

			// The new row's ID must be read right after the insert, before any other insert
			// changes UltimoID.
			this.ID = BaseDeDatos.UltimoID;

			// Copio con un nombre correcto el fichero original
			String nuevonombre = Sistema.c.getRutaImagenes () + String.valueOf(ID) + ".bmp";
			if (Fichero.seConsigueMover(nombre, nuevonombre) == false)
				throw (new Exception("No se pudo insertar la imagen en la base de datos"));

			nombre = nuevonombre;
			// Re-encoding runs after the move so it rewrites the file at its final path.
			ajustarImagenATamanyoMaximo();

			Fichero.reescanearMedia(Sistema.a, nuevonombre);

			// Creo la miniatura
			Bitmap miniatura = this.miniaturaToBitmap();
			if (miniatura != null)
				miniatura.recycle();

			// Encuentro el atributo del que habrá que actualizar el valor tras la inserción
			if (p != null)
			{
				String campo = "";
				int num = 0;

				// The parte counter is recounted from the database, which already includes this
				// image. Other kinds leave the counters unchanged.
				if (this.getTipo() == DIBUJO)
				{
					p.setNumeroDibujos(BaseDeDatos.NumeroDeImagenes(p, Imagen.DIBUJO));
					campo = "num_dibujos";
					num = p.getNumeroDibujos();
				}
				else if (this.getTipo() == FOTOGRAFIA)
				{
					p.setNumeroFotografias(BaseDeDatos.NumeroDeImagenes(p, Imagen.FOTOGRAFIA));
					campo = "num_fotos";
					num = p.getNumeroFotografias();
				}
				else if (this.getTipo() == FIRMA)
				{
					p.setNumeroFirmas(BaseDeDatos.NumeroDeImagenes(p, Imagen.FIRMA));
					campo = "num_firma";
					num = p.getNumeroFirmas();
				}

				if (Cadenas.EsNullOVacia(campo) == false)
				{
					BaseDeDatos.RealizaUpdateSobreCampo("partes", campo, num, "id", p.ID);
				}
			}

			if (BaseDeDatos.Modificar(this))
			{
				if (p!=null)
				{
					// A parte in state 4 goes back to state 1 when it receives an image.
					if (p.getEstado() == 4)
					{
						p.setEstado(1);
						BaseDeDatos.Modificar(p);
					}
				}
			}

			// The communication below is created after the transaction is accepted, so a failure
			// there does not undo the insert.
			BaseDeDatos.AceptarTransaccion(trans);

			// Samples are never queued for sending.
			if (p != null && this.getTipo() != MUESTRA)
			{
				// Si no ha habido problemas genero un objeto comunicación para que se envie en la próxima llamada

				Comunicacion com = null;

				com = this.GeneraComunicacion(s.getTipoProtocolo());

				if (com!=null)
				{
					// Type 3 replaces the type 2 that GeneraComunicacion sets.
					com.setTipo_com(3);
					com.Insertar();
				}
			}
		} finally {
			BaseDeDatos.CerrarTransaccion(trans);
		}
		return true;
	}

	/**
	 * Sustituye en disco el fichero de la imagen por el de la ruta indicada,<br>
	 * regenera la miniatura y la comunicación asociada sin actualizar el registro de la imagen<br>
	 * Debera llamarse a Modificar () una vez validada y realizada la operación en disco
	 *
	 *
	 */
	public boolean Modificar(String nombre) throws Exception {
		File f = new File(nombre);
		if (f.exists() == false)
			throw (new Exception("La ruta de la imagen "
					+ "que desea guardar no existe"));

		// Elimino la ruta original
		File orig = new File(this.getNombre());
		if (orig.exists())
			orig.delete();

		boolean res = Fichero.seConsigueMover(nombre, this.getNombre());
		if (res) {
			Fichero.reescanearMedia(Sistema.a, this.getNombre());
			this.ajustarImagenATamanyoMaximo();

			// Vuelvo a crear la miniatura
			this.nombreminiatura = null;
			this.miniaturaToBitmap();

			// Sustituyo la comunicación asociada por una nueva con el contenido actualizado de la imagen
			Comunicacion com = Comunicacion.getComunicacionPorIdImagen(this.ID);

			if (com!=null)
			{
				com.Eliminar();

				Comunicacion com1 = new Comunicacion (Integer.MIN_VALUE,
						this.id_parte,
						this.ID,
						com.getProcesadoInt(),
						com.getTipo_protocolo(),
						com.getFecha(),
						com.getTipo_com(),
						this.ToBase64());
				com1.Insertar();
			}
		}
		return res;
	}

	/**
	 * Modifica el registro del objeto imagen actualizando su nombre
	 *
	 * Las comprobaciones de la operacion de movimiento en disco de la imagen
	 * deberan hacerse en otro metodo que se deberia llamar antes
	 * a este metodo.
	 *
	 */
	public boolean Modificar () throws Exception {
		Imagen aux = BaseDeDatos.getIDImagen(this.ID);

		if (aux == null)
			throw (new Exception("La imagen con ID=" + ID + " no existe en la base de datos"));

		// Si he cambiado la ruta de la imagen (si cabe)
		if (aux.getNombre().equals(this.nombre) == false) {
			String nuevonombre = this.nombre;
			this.nombre = aux.getNombre();
			Modificar(nuevonombre);
		}

		boolean res = BaseDeDatos.Modificar(this);
		return res;
	}

	/**
	 * Elimina de disco duro la imagen y tambien borra el su registro de la base de datos<br>
	 * Por otro lado, actualiza el contador de imágenes del parte al que pertenece
	 * @return True si se eliminó correctamente
	 * @throws InterruptedException
	 */
	public boolean Eliminar () throws InterruptedException
	{
		// Todo lo que se hace dentro se ejecuta en una transaccion,
		// que se confirma al final si la operacion fue bien
		boolean resultado = true;
		Object trans = new Object();
		BaseDeDatos.ComenzarTransaccion(trans);
		try {
			// eliminar registros
			try {
				// An image that was never inserted has no row or communication. Only its files are
				// removed.
				if (this.ID == Integer.MIN_VALUE) {
					resultado = true;
				} else {
					resultado = BaseDeDatos.Eliminar(this);
			}
			} catch (Exception ex) {
				resultado = false;
			}
			// After the row is deleted, later failures are ignored so they do not roll back the
			// deletion.
			if (resultado == true) {
				if (this.ID != Integer.MIN_VALUE) {
					// Eliminar una a una las comunicaciones residuales.
					try {
						Comunicacion com = Comunicacion.getComunicacionPorIdImagen(this.ID);
						com.Eliminar();
					} catch (Exception ex) {
					}
				}
				// Elimina el fichero de imagen
				if ("".equals(nombre) == false) {
					File fic = new File(nombre);
					if (fic.exists()) {
						fic.delete();
					}

					if (nombreminiatura != null) {
						File fic2 = new File(nombreminiatura);
						if (fic2.exists()) {
							fic2.delete();
						}
					}
				}

				// Actualizar el número de imágenes del parte de la imagen
				// que acabo de desreferenciar
				if (this.ID != Integer.MIN_VALUE)
				{
					Parte p = null;
					try {
						p = Parte.get(this.ref_parte);
					} catch (Exception ex) {
						p = null;
					}

					if (p != null)
					{
						String campo = "";
						int num = 0;

						if (this.getTipo() == DIBUJO)
						{
							p.setNumeroDibujos(BaseDeDatos.NumeroDeImagenes(p, Imagen.DIBUJO));
							campo = "num_dibujos";
							num = p.getNumeroDibujos();
						}
						else if (this.getTipo() == FOTOGRAFIA)
						{
							p.setNumeroFotografias(BaseDeDatos.NumeroDeImagenes(p, Imagen.FOTOGRAFIA));
							campo = "num_fotos";
							num = p.getNumeroFotografias();
						}
						else if (this.getTipo() == FIRMA)
						{
							p.setNumeroFirmas(BaseDeDatos.NumeroDeImagenes(p, Imagen.FIRMA));
							campo = "num_firma";
							num = p.getNumeroFirmas();
						}

						if (Cadenas.EsNullOVacia(campo) == false)
						{
							try {
								BaseDeDatos.RealizaUpdateSobreCampo("partes", campo, num, "id", p.ID);
							} catch (Exception ex) {
							}
						}
					}

				}
			}
		} finally {
			// The transaction is accepted only if the row was deleted or never existed.
			if (resultado) {
				BaseDeDatos.AceptarTransaccion(trans);
			} else {
				BaseDeDatos.CerrarTransaccion(trans);
			}
		}
		return resultado;
	}

	/**
	 * Devuelve el contenido del fichero de la imagen codificado en base64
	 *
	 * @return Cadena en base64, o vacía si no hay fichero
	 * @throws IOException
	 */
	public String ToBase64() throws IOException {
		String res = "";

		if (nombre != null) {
			File file = new File(nombre);
			BufferedInputStream bufferis = new BufferedInputStream(
					new FileInputStream(file));
			// The whole file is read into one array sized from its length.
			int bytes = (int) file.length();
			byte[] buffer = new byte[bytes];
			bufferis.read(buffer);
			bufferis.close();

			res = Base64.encode(buffer);
		}
		return res;
	}

	/**
	 * Devuelve el contenido del fichero de la miniatura codificado en base64
	 *
	 * @return Cadena en base64, o vacía si no hay miniatura
	 * @throws IOException
	 */
	public String miniaturaToBase64() throws IOException {
		String res = "";

		if (nombreminiatura != null) {
			File file = new File(nombreminiatura);
			BufferedInputStream bufferis = new BufferedInputStream(
					new FileInputStream(file));
			int bytes = (int) file.length();
			byte[] buffer = new byte[bytes];
			bufferis.read(buffer);
			bufferis.close();

			res = Base64.encode(buffer);
		}
		return res;
	}

	/**
	 * Carga el bitmap correspondiente al fichero BMP en nombre
	 *
	 * @return Objeto bitmap
	 */
	public Bitmap toBitmap() {
		return Imagenes.CargaFichero(nombre, Sistema.getResolucionMaxima());
	}

	/**
	 * Carga el bitmap de la miniatura, generándola si no existe y así se indica
	 *
	 * @return Objeto bitmap
	 * @throws InterruptedException
	 */
	public Bitmap miniaturaToBitmap() throws InterruptedException {
		Bitmap min = null;
		// An existing thumbnail is loaded at width 100. Otherwise it is generated only when the
		// flag allows it.
		if (nombreminiatura != null)
			min = Imagenes.CargaFichero(nombreminiatura, TAM_ANCHO_MINIATURA);
		else if (this.generarbitmapminiaturasinoexiste) {
			// Si la miniatura no existe, se crea a partir de la imagen
			// y se guarda su nombre en la base de datos
			String nomaux = Sistema.c.getRutaImagenes() + "min" + String.valueOf(this.ID) + ".bmp";
			min = Imagenes.CargaFichero(this.nombre, TAM_ANCHO_MINIATURA);
			try {
				// Photos are written as JPEG and other kinds as PNG, whatever the .bmp extension
				// says.
				if (this.tipo == Imagen.FOTOGRAFIA)
					Imagenes.GeneraFichero(min, nomaux, Bitmap.CompressFormat.JPEG, Sistema.getCalidadFoto());
				else
					Imagenes.GeneraFichero(min, nomaux, Bitmap.CompressFormat.PNG, Sistema.getCalidadFoto());
				this.nombreminiatura = nomaux;
				// Modifico el campo nombre miniatura en la base datos para actualizar el valor.
				BaseDeDatos.RealizaUpdateSobreCampo("imagenes", "nomminimg", nomaux, "id", this.ID);
			} catch (Exception ex) {
				min = null;
			}
		}
		return min;
	}
	@Override
    public String toString()
    {
		String txt = nombre;
		return txt;
	}
	/**
	 * Devuelve la clase comunicación asociada a este objeto
	 * que se envia al servidor en el bloque de comunicaciones<br>
	 * @param tipo_protocolo Indica el tipo de protocolo del servicio web al que se enviará la imagen<br>
	 * Si es un protocolo 0, no se creará el objeto comunicación y no se enviará la imagen
	 * @return Objeto Comunicacion ó null si no existe Comunicacion para esta imagen
	 */
	private Comunicacion GeneraComunicacion (int tipo_protocolo) throws IOException
	{
		Comunicacion res = null;
		// No communication is created for an image without an ID or for protocol 0.
		if (ID != Integer.MIN_VALUE)
		{
			if (tipo_protocolo==0)
			{
				res = null;
			}
			else
				res = new Comunicacion (Integer.MIN_VALUE, this.ref_parte, ID, 0, tipo_protocolo, new Date(), 2, ToBase64());
		}
		return res;
	}
	/**
	 * Se guarda una imagen en la ruta Imagenes de la base de datos<br>
	 * bajo un nombre aleatorio con extensión .jpg y se devuelve el objeto Imagen<br>
	 *
	 * @param base64 Imagen en Base64
	 * @param tipo Tipo de la imagen<br>
	 * @return Objeto Imagen
	 * @throws InterruptedException
	 */
	static Imagen Generar (String base64, int tipo) throws InterruptedException, IOException
	{
		// A random 10-character name with a .jpg extension is used. The returned Imagen has ID
		// Integer.MIN_VALUE until Insertar renames the file.
		String ruta = Sistema.getRutaImagenes() + Cadenas.getCadenaAlfanumAleatoria(10) + ".jpg";
		byte[] bytes;
		bytes = Base64.decode(base64);
		OutputStream out = new FileOutputStream(ruta);
		try
		{
			out.write(bytes);
		}
		finally
		{
			out.close();
		}
		return new Imagen(tipo, ruta);
	}

	/**
	 * Devuelve el array con los tipos de documentos que se pueden dar de alta
	 * @param p Objeto parte
	 * @return Listado con los tipos de documento posibles
	 */
	public static ArrayList<TipoDocumento> getArrayTipoDocumento(Parte p)
	{
		// List positions do not match the TIPODOC codes (e.g. position 2 holds code 5), so compare
		// by the TipoDocumento object, not by index.
		ArrayList<TipoDocumento> lista = new ArrayList<TipoDocumento>(9);

		lista.add(TipoDocumentoOtros);
		lista.add(TipoDocumentoParte);

		lista.add(TipoDocumentoInformeEvaluacion);
		lista.add(TipoDocumentoFoto);
		lista.add(TipoDocumentoFotoInicio);
		lista.add(TipoDocumentoFotoFin);
		lista.add(TipoDocumentoFacturaMaterial);
		lista.add(TipoDocumentoFacturaConexion);
		lista.add(TipoDocumentoFacturaFranquicia);
		lista.add(TipoDocumentoPresupuesto);
		lista.add(TipoDocumentoValoracion);

	    return lista;
	}

	public static ArrayList<Imagen> getListadoDesdeFecha (Date fecha_desde, Date fecha_hasta, int tipo) throws InterruptedException
	{
		// Sin fecha se usan los extremos del intervalo posible de fechas
		Date desde, hasta;

		// A null bound becomes the earliest or latest possible date, so passing both null returns
		// every image of this tipo.
		if (fecha_desde == null)
			desde = Fecha.FechaCero;
		else
			desde = fecha_desde;
		if (fecha_hasta == null)
			hasta = Fecha.FechaMax;
		else
			hasta = fecha_hasta;

		// The filter uses the parte's appointment date (p.fec_cita), not the image date. Both ends
		// are inclusive.
		String whr = GeneradorSQL.getCadenaToDate("p.fec_cita") + " >= " + GeneradorSQL.getCadenaToDate("'" + Fecha.DateToFormatoFecha(desde) + "'");
		whr = whr + " AND " + GeneradorSQL.getCadenaToDate("p.fec_cita") + " <= " + GeneradorSQL.getCadenaToDate("'" + Fecha.DateToFormatoFecha(hasta) + "'");

		ArrayList<Imagen> result = BaseDeDatos.ListadoImagenes(
				whr + " AND i.tipo = " + String.valueOf(tipo),
		"i.id ASC"
		);

	    return result;
	}
}
