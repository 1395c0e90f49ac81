/*
 * Runs a step-by-step questionnaire for a Parte. It builds a tree of NodoParteBase nodes, either a
 * fixed two-step valuation or question trees loaded from BaseDeDatos, and walks it with Siguiente
 * and Anterior. The visited path is kept as clones in _array_pasos, and its last element is the
 * current step. Trees sit in _array_arboles as an ordered list of blocks ending in a NodoParteFin,
 * and Siguiente moves to the next block when one runs out of children. The setValor overloads and
 * the image and line helpers write answers into the current step after checking its node type
 * code. volcarResolucionEnParte copies the finished path into the linked Parte, and guardarEstado
 * with cargarResolucionTemporal saves and replays the path through ResolucionTmp.
 */
package ak.pgasiniestros.core;

import ak.general.Cadenas;
import ak.general.Fecha;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class NodoPartePosicion {
	/*
	 * Constantes
	 * */
	public static final int REQ_TXTRESOLUCION=0;
	public static final int REQ_TIPORESOLUION=1;
	public static final int REQ_TIPOINMUEBLE=2;
	public static final int REQ_FIRMA=3;
	/**
	 * ESTADO_ codes are what Siguiente and Anterior return: NOFIN means a step was taken, FIN
	 * means the last block is exhausted, ERROR means there is no usable path, and SINDATO means
	 * the current step refused to advance.
	 */
	public static final int ESTADO_NOFIN=0;
	public static final int ESTADO_FIN=1;
	public static final int ESTADO_ERROR=2;
	public static final int ESTADO_SINDATO=3;
	
	
	/**
	 * Block roots in visiting order. The factories always append a NodoParteFin last, so
	 * esArbolfinal is only true once _arbol_actual is that final entry.
	 */
	private ArrayList<NodoParteBase> _array_arboles=null;
	/**
	 * Path of clones, one per visited step; index 0 is the clone of the start info node. Most
	 * public methods read the last element without checking size, so they need a non-empty path.
	 */
	private ArrayList<NodoParteBase> _array_pasos=null;
	/**
	 * Every node built from the question data, registered so getId can resolve GoTo targets by ID.
	 */
	private ArrayList<NodoParteBase> _array_nodos=null;
	/**
	 * Parte that receives the results; it also supplies the ID used for temporary saves, the
	 * service id for selective options and the drawing limit.
	 */
	private Parte _parte_vinculado=null;
	
	/**
	 * First block root, returned by getSiguienteArbol when asked for the block after null.
	 */
	private NodoParteBase _primpos;
	/**
	 * Root of the block the current step belongs to; its index in _array_arboles decides whether
	 * more blocks remain.
	 */
	private NodoParteBase _arbol_actual;
	
	
	/**
	 * These four flags are recomputed from the whole path by comprobarRequisitos after each move.
	 */
	private boolean texto_resolucion_insertado;
	private boolean tipo_inmueble_insertado;
	/**
	 * Holds the value of the last destino-3 step on the path, or Integer.MIN_VALUE after a
	 * recompute that found none; the constructor starts it at 0.
	 */
	private int tipo_resolucion_insertado;
	private boolean requerir_firma;
	
	
	/**
	 * Version of the question header the tree was built from; it is stored with each temporary
	 * save and must match on reload, otherwise the save is ignored.
	 */
	private int _version_preguntas;
	
	/**
	 * Starts with empty lists, so until a factory pushes the start clone the path is empty and
	 * Siguiente reports ESTADO_ERROR.
	 */
	NodoPartePosicion(NodoParteBase nodo)
	{
		_primpos=nodo;
		_arbol_actual=null;
		_array_pasos=new ArrayList<NodoParteBase>();
		_array_arboles=new ArrayList<NodoParteBase>();
		_array_nodos=new ArrayList<NodoParteBase>();
		
		texto_resolucion_insertado=false;
		tipo_inmueble_insertado=false;
		tipo_resolucion_insertado=0;
		requerir_firma=false;
		_version_preguntas=Integer.MIN_VALUE;
	}
	public void volverRaiz()
	{
		// Clears the whole path, start step included, so afterwards esRaiz is false and only
		// getTexto, getTipo and getDestino fall back to defaults; the other accessors need a step
		// pushed again.
		_array_pasos.clear();
	}
	
	public boolean esRaiz()
	{
		// True only when the path holds just the start step; an empty path also gives false.
		return (_array_pasos.size()==1);
	}
	
	/**
	 * Comprueba si se encuentra en un nodo final, por lo tanto se ha completado por completo el árbol seleccionado
	 * */
	public boolean esNodoFinal()
	{
		
		// An empty path counts as finished and returns true. A current step flagged by
		// getEsNodoFinal returns false. Otherwise the result depends on the step's children: any
		// non-null child gives false, and all-null or no children defers to esArbolfinal.
		boolean resultado=false;
		boolean todos_null=true;
		
		NodoParteBase n=null;
		if (_array_pasos.size()>0)
		{
			n = _array_pasos.get(_array_pasos.size()-1);
		}
		if (n!=null)
		{
			if (n.getEsNodoFinal())
			{
				resultado=false;
				return resultado;
			}
			else
			{
				for (int i=0;i<n.getHijos().size();i++)
				{
					if (todos_null && n.getHijos().get(i)==null)
					{
						todos_null=true;
					}
					else
					{
						todos_null=false;
					}
				}
				if (todos_null)
				{
					todos_null=esArbolfinal();
				}
				else
				{
					resultado=false;
					return resultado;
				}
			}
		}
		else
		{
			resultado=true;
			return resultado;
		}
		
		resultado=todos_null;
		return resultado;

	}
	
	private boolean esArbolfinal()
	{
		// Example with blocks [inicio, bloque, fin]: only when _arbol_actual is fin does 2+1 equal
		// the size 3. A root not in the list gives indexOf -1, which matches only an empty list.
		return (_array_arboles.size()==_array_arboles.indexOf(_arbol_actual)+1);
	}
	
	private NodoParteBase getSiguienteArbol(NodoParteBase pos)
	{
		// Example with blocks [A, B, fin]: null gives _primpos, A gives B, and fin gives null
		// because it is the last entry.
		if (pos==null) return _primpos;
		if (_array_arboles.size()==_array_arboles.indexOf(pos)+1)
			return null;
		return _array_arboles.get(_array_arboles.indexOf(pos)+1);
	}
	private NodoParteBase getId(int id)
	{
		NodoParteBase n=null;
		// Linear search over every loaded node, stopping at the first one whose ID matches. With
		// no match the result is null.
		for (int i=0;i<_array_nodos.size();i++)
		{
			if (_array_nodos.get(i).getID()==id)
			{
				n=_array_nodos.get(i);
				break;
			}
		}
		return n;
	}
	
	/**
	 * Recorre la estructura de árbol para pasar al siguiente nodo
	 * @return Comprueba si es final, Siguiente árbol raíz o no existe siguiente nodo.
	 */
	public int Siguiente()
	{
		// Each move pushes a clone, so values entered on a step live only in the path; going back
		// with Anterior discards them.
		int i=ESTADO_NOFIN;
		// With no steps, the requirement flags are reset over an empty path and nothing moves.
		if (_array_pasos.size()==0)
		{
			comprobarRequisitos();
			return ESTADO_ERROR;
		}		
		if (!_array_pasos.get(_array_pasos.size()-1).permitirSiguiente())
			return ESTADO_SINDATO;
		
		// A step whose origin is flagged final jumps straight to the last block, the NodoParteFin
		// the factories append, skipping any blocks in between.
		if (_array_pasos.get(_array_pasos.size()-1).getNodoOrigen().getEsNodoFinal())
		{
			NodoParteBase paux=_array_arboles.get(_array_arboles.size()-1);
			_array_pasos.add(paux.clonar());					
			_arbol_actual=paux;
			comprobarRequisitos();
			return ESTADO_NOFIN;
			
		}
		else
		{
			NodoParteBase paux=	_array_pasos.get(_array_pasos.size()-1).getSiguiente();
			if (paux!=null)
			{
				// Type 12 is the GoTo built in cargarArbol. Its target ID is resolved through
				// getId, and the loop keeps following while the target is itself a GoTo. If a
				// target ID is unknown, getId returns null and the original GoTo node stays as the
				// next step.
				if (paux.getTipoDeNodo()==12)
				{
					/*Es un Goto, hay que cambiarlo por la posicion buscada*/
					NodoParteBase paux_goto=paux;
					do
					{
						paux_goto=getId(paux_goto.getIDGoTo());
					} while (paux_goto!=null && paux_goto.getTipoDeNodo()==12);
					
					if (paux_goto!=null)
					{
						paux=paux_goto;
					}					
				}
			}
			
			// No next node means the current block is exhausted. Requirements are recomputed
			// before the new block root is pushed, and at the last block ESTADO_FIN is returned
			// without pushing anything.
			if (paux==null)
			{
				comprobarRequisitos();
				if (!esArbolfinal())
				{
					paux=getSiguienteArbol(_arbol_actual);
					_arbol_actual=paux;
					_array_pasos.add(paux.clonar());					
				}
				else
				{
					i=ESTADO_FIN;
				}				
				
			}
			else
			{
				_array_pasos.add(paux.clonar());	
				comprobarRequisitos();
			}					
		}
		return i;
	}
	public int Anterior()
	{
		// With one step the start cannot be popped, so ERROR is returned. With more steps the last
		// is removed and _arbol_actual is re-derived from the new current step's root. An empty
		// path falls through and returns ESTADO_FIN.
		int i=ESTADO_FIN;
		if (_array_pasos.size()==1)
		{
			return ESTADO_ERROR;
		}
		else if (_array_pasos.size()>1)
		{			
			_array_pasos.remove(_array_pasos.size()-1);
			_arbol_actual=_array_pasos.get(_array_pasos.size()-1).getRaiz();
			comprobarRequisitos();
			i=ESTADO_NOFIN;
		}
		return i;
	}
	public String getTexto()
	{
		// With an empty path these three accessors return "", Integer.MIN_VALUE and 0 instead of
		// reading a step.
		if (_array_pasos.size()==0) return "";
		return _array_pasos.get(_array_pasos.size()-1).getTexto();
	}
	public int getTipo()
	{
		if (_array_pasos.size()==0) return Integer.MIN_VALUE;
		return _array_pasos.get(_array_pasos.size()-1).getTipoDeNodo();
	}
	public int getDestino()
	{
		if (_array_pasos.size()==0) return 0;
		return _array_pasos.get(_array_pasos.size()-1).getDestino();
	}
	
	/**
	 * Genera el árbol con nodo de valoración
	 */
	static NodoPartePosicion getNodoPartePosicionValoracion(Parte parte_asociado)
	{
		// Builds a fixed chain: the start info step leads to a photo step (destino 4, ID 1), which
		// leads to a final text step (destino 1, ID 2). That chain is followed by a NodoParteFin
		// block.
		NodoParteInfo inicio=new NodoParteInfo(null, "Va a proceder a cumplimentar una valoración, haga clic en siguiente para comenzar");
		inicio.setEsNodoFinal(false);
		
		NodoPartePosicion pos=new NodoPartePosicion(inicio);
		pos._array_arboles.add(inicio);
		pos._arbol_actual=inicio;
		pos._parte_vinculado=parte_asociado;
		// No question header is involved, so saves made from this tree carry Integer.MIN_VALUE as
		// their version.
		pos._version_preguntas=Integer.MIN_VALUE;
		
		
		NodoParteBase n=new NodoParteInsertaFoto(inicio, "Adjunte fotografias para valorar");
		n.setDestino(4);
		n.setTitulo("Valoración");
		n.setEsNodoFinal(false);
		n.setEsNodoOpcional(false);
		n.setEsNodoSinConfirmacion(false);
		n.setID(1);
		// Child nodes are placed into their parent's slot 0 with set, so that slot must already
		// exist in getHijos().
		inicio.getHijos().set(0, n);
		pos._array_nodos.add(n);
		
		
		NodoParteBase nodoTexto=new NodoParteTexto(n, "Adjunte una valoración del trabajo a realizar");
		nodoTexto.setDestino(1);
		nodoTexto.setTitulo("Valoración del trabajo a realizar");
		nodoTexto.setEsNodoFinal(true);
		nodoTexto.setEsNodoOpcional(false);
		nodoTexto.setEsNodoSinConfirmacion(false);
		nodoTexto.setID(2);
		// The text node is attached into slot 0 of the node it was constructed under, and it is
		// registered so getId can find it.
		nodoTexto.getPadre().getHijos().set(0, nodoTexto);
		pos._array_nodos.add(nodoTexto);
		
		
		
		pos._array_arboles.add(new NodoParteFin(null));
		// The start clone becomes the first step, so the path is ready for the first Siguiente.
		pos._array_pasos.add(inicio.clonar());		
		return pos;
		
	}
	/**
	 * Genera el árbol de resolución
	 */
	static NodoPartePosicion getNodoPartePosicion(int ref_gremio,int ref_tiposin, int ref_servicio, Parte parte_asociado) throws InterruptedException
	{
		NodoParteInfo inicio=new NodoParteInfo(null, "Va a proceder a cumplimentar el parte, haga clic en siguiente para comenzar");
		NodoPartePosicion pos=new NodoPartePosicion(inicio);
		pos._array_arboles.add(inicio);
		pos._arbol_actual=inicio;
		pos._parte_vinculado=parte_asociado;
		// Looks up the question header by guild, claim type and service. If that fails, it finds
		// the first matching PreguntaGremio row by ascending id and loads the header it
		// references.
		PreguntaCabecera c=BaseDeDatos.getPreguntas(ref_gremio, ref_tiposin, ref_servicio);
		if (c==null)
		{
			PreguntaGremio pg=BaseDeDatos.getPreguntasGremio("ref_servicio = "+String.valueOf(ref_servicio)+" AND ref_gremio = "+String.valueOf(ref_gremio)+" AND ref_tiposiniestro = "+String.valueOf(ref_tiposin),"id ASC");
			if (pg!=null)
			{
				c=BaseDeDatos.getPreguntas("id = "+String.valueOf(pg.getRefPregunta()), null);
			}
		}
		// When no header is found, the object is returned with an empty path and only inicio as a
		// block, so Siguiente returns ESTADO_ERROR.
		if (c!=null)
		{
			pos._version_preguntas=c.getVersion();
			ArrayList<PreguntaNodo> nodos=BaseDeDatos.getPreguntaNodos(c.getId(), ref_servicio);
			
			if (nodos!=null)
			{
				// Roots are the nodes whose ref_padre is Integer.MIN_VALUE, sorted by orden.
				ArrayList<PreguntaNodo> lraiz=getHijosDe(Integer.MIN_VALUE, nodos);
				
				if (lraiz.size()>0)
				{
					for (int i=0;i<lraiz.size();i++)
					{
						// For the first root, the children of Integer.MIN_VALUE are loaded under
						// inicio, which means the root list itself, capped by inicio's maximum
						// child count. Each later root becomes its own NodoParteNuevoBloque block;
						// it supplies only the block text, and its subtree starts at its children.
						if (i==0)
						{
							
							pos.cargarArbol(nodos,Integer.MIN_VALUE,inicio);
							
						}
						else
						{
							NodoParteNuevoBloque siguienteblq=new NodoParteNuevoBloque(null, lraiz.get(i).getTxt());
							
							pos._array_arboles.add(siguienteblq);
							
							pos.cargarArbol(nodos, lraiz.get(i).getId(), siguienteblq);
							
						}
					}
				}
			}
			
			// The end block and start step are added even when no nodes were loaded, so such a
			// tree moves from the start straight to the end block.
			pos._array_arboles.add(new NodoParteFin(null));
			pos._array_pasos.add(inicio.clonar());
			if (pos._parte_vinculado!=null)
			{
				ResolucionTmp reso=ResolucionTmp.getResolucion(pos._parte_vinculado.ID);
				// A failed replay is swallowed, and the tree is returned with the path left
				// wherever the replay stopped.
				try
				{
					pos.cargarResolucionTemporal(reso);
				}
				catch (Exception e)
				{
					//No se ha podido cargar la resolucion temporal asociada
				}
			}
			
		}
		return pos;
	}
	
	/**
	 * Carga el arbol de preguntas_nodo de la base de datos en mi arbol mediante recorridos recursivos anidados
	 * @param lnodos
	 * @param id_nodo_carga
	 * @param actual
	 * @throws InterruptedException 
	 */
	private void cargarArbol(ArrayList<PreguntaNodo> lnodos,int id_nodo_carga,NodoParteBase actual) throws InterruptedException
	{

		// Builds the tree depth-first from the flat node list. Children past the parent's
		// getNumeroDeHijosMaximo are ignored.
		ArrayList<PreguntaNodo> lp=getHijosDe(id_nodo_carga, lnodos);
		PreguntaNodo p;
		NodoParteBase n=null;
		boolean nodo_sin_confirmar;
		for (int i=0;i<lp.size() && i<actual.getNumeroDeHijosMaximo();i++)
		{
			p=lp.get(i);
				
			nodo_sin_confirmar=false;			
			// The type codes map to node classes, and the setValor and other helpers later cast on
			// the same codes, for example 1 to NodoParteBooleano and 6 to NodoParteInsertaFoto.
			// Unknown codes become NodoParteInfo. Only types 1, 3, 4, 5, 7 and 8 take the
			// no-confirmation flag from the data; all others get false.
			if (p.getTipo()==1)
			{
				n=new NodoParteBooleano(actual, p.getTxt());
				nodo_sin_confirmar=p.getEsNodoSinConfirmar();				
			}				
			else if (p.getTipo()==3)
			{
				n=new NodoParteBooleanoStr(actual, p.getTxt());
				nodo_sin_confirmar=p.getEsNodoSinConfirmar();					
			}
			else if (p.getTipo()==2)
				n=new NodoParteTexto(actual, p.getTxt());
			else if (p.getTipo()==4)
			{
				n=new NodoParteTipoInmueble(actual, p.getTxt());
				nodo_sin_confirmar=p.getEsNodoSinConfirmar();					
			}
			else if (p.getTipo()==5)
			{
				n=new NodoParteTipoResolucion(actual, p.getTxt());
				nodo_sin_confirmar=p.getEsNodoSinConfirmar();					
			}
			else if (p.getTipo()==6)
				n=new NodoParteInsertaFoto(actual, p.getTxt());
			else if (p.getTipo()==7)
			{
				// Types 7, 8 and 11 load their options with the service id of _parte_vinculado, so
				// a linked Parte is required for them.
				NodoSelectivo ns=BaseDeDatos.getNodoSelectivo(p.getRefNodoSelectivo(),_parte_vinculado.getIdServicioWeb());
				n=new NodoParteSelectivo(actual, p.getTxt(),ns);
				nodo_sin_confirmar=p.getEsNodoSinConfirmar();
			}
			else if (p.getTipo()==8)
			{
				NodoSelectivo ns=BaseDeDatos.getNodoSelectivo(p.getRefNodoSelectivo(),_parte_vinculado.getIdServicioWeb());
				n=new NodoParteSelectivoStr(actual, p.getTxt(),ns);
				nodo_sin_confirmar=p.getEsNodoSinConfirmar();
			}
			else if (p.getTipo()==9)
			{
				n=new NodoParteListaBaremos(actual, p.getTxt());
			}
			else if (p.getTipo()==10)
			{
				n=new NodoParteInfoHora(actual, p.getTxt());
			}
			else if (p.getTipo()==-1)
			{
				n=new NodoParteFin(actual);
				

			}
			else if (p.getTipo()==11)
			{
				NodoSelectivo ns=BaseDeDatos.getNodoSelectivo(p.getRefNodoSelectivo(),_parte_vinculado.getIdServicioWeb());
				n=new NodoParteSelectivoAcumulativoStr(actual, p.getTxt(),ns);
			}
			else if (p.getTipo()==12)//primero añadimos un Goto
			{
				// A GoTo keeps only its target ID and an empty text; Siguiente replaces it with
				// the target before pushing.
				n=new NodoParteGoTo(actual, "", p.getIdDestino());
			}
			else
			{
				n=new NodoParteInfo(actual, p.getTxt());
			}

			n.setDestino(p.getDestino());
			n.setTitulo(p.getTitulo());
			// Only the exact value 1 sets the final and optional flags; any other value leaves
			// them false.
			n.setEsNodoFinal(p.getEsFinalResolucion()==1);
			
			n.setEsNodoOpcional(p.getEsNodoOpcional()==1);
			n.setEsNodoSinConfirmacion(nodo_sin_confirmar);
			n.setID(p.getId());
			actual.getHijos().set(i, n);
			
			// End nodes (type -1) are leaves, so no recursion is made for them. GoTo nodes are
			// still recursed.
			if (p.getTipo()!=-1)
			{
				cargarArbol(lnodos,p.getId(),n);
			}
			// Registered after its subtree, so _array_nodos lists children before their parents.
			_array_nodos.add(n);
		}
	}
	
	public boolean sePermiteHacerClickSiguienteSinPedirConfirmacion()
	{
		// Reads the current step, so a non-empty path is required.
		return _array_pasos.get(_array_pasos.size()-1).getEsNodoSinConfirmacion();
	}
	
	/**
	 * Returns a new list of the nodes whose ref_padre equals id, ascending by orden.
	 * Collections.sort is stable, so ties keep input order; for example, orden 3, 1, 2 become 1,
	 * 2, 3.
	 */
	private static ArrayList<PreguntaNodo> getHijosDe(int id,ArrayList<PreguntaNodo> lnodos)
	{
		ArrayList<PreguntaNodo> res=new ArrayList<PreguntaNodo>();
		int i;
		for (i=0;i<lnodos.size();i++)
		{
			
			if (lnodos.get(i).getRef_padre()==id)
			{
				res.add(lnodos.get(i));
			}
		}
		//Ordena el arraylist de menor a mayor posicion
		Collections.sort(res, new Comparator<PreguntaNodo>() {
			@Override
			public int compare(PreguntaNodo o1, PreguntaNodo o2) {
				return o1.getOrden()>o2.getOrden() ? 1 : o1.getOrden()==o2.getOrden() ? 0 : -1;
			}
		});

		
		return res;
	}
	public boolean volcarResolucionEnParte() throws Exception
	{
		boolean resultado=false;
		// Data is written only when esNodoFinal holds, the current step has data and a Parte is
		// linked; otherwise false is returned and nothing changes.
		if (esNodoFinal())
		{
			if (_array_pasos.get(_array_pasos.size()-1).ExisteDato())
			{
				if (_parte_vinculado!=null)
				{
					/*Reviso y guardo valores*/
					String texto="";
					// Images already tied to the Parte are detached first, so the photos inserted
					// below form its new set.
					_parte_vinculado.desvincularImagenesAsociadas();
					// Index 0 is the start info step and carries no answer.
					for (int i=1;i<_array_pasos.size();i++)
					{
						NodoParteBase n=_array_pasos.get(i);
						if (n.ExisteDato())
						{
							// Destino-1 steps build one accumulated text, and the last
							// setResolucion call wins. Example: a text step titled "Causa" with
							// value "fuga" gives "\nCausa\nfuga\n". A non-text step appends its
							// title and value with no line break between them.
							if (n.getDestino()==1)
							{
								texto=texto+"\n"+n.getTitulo();
								if (n.getTipoDeNodo()==2)
									texto=texto+"\n"+n.getValorSTR()+"\n";
								else
									texto=texto+n.getValorSTR();
								_parte_vinculado.setResolucion(texto);
							}
							else if (n.getDestino()==2)
							{
								int tipo_inmueble=n.getValorINT();
								_parte_vinculado.setTipoInmueble(tipo_inmueble);
							}
							else if (n.getDestino()==3)
							{
								int tipo_resolucion=n.getValorINT();
								_parte_vinculado.setTipoResolucion(tipo_resolucion);
							}
							else if (n.getDestino()==4)
							{
								// Destinos 4, 5 and 9 are all photo lists; each image takes the
								// step title as its comment before being inserted for the Parte.
								ArrayList<Imagen> limg=n.getValorArrayImagenes();
								for (Imagen item:limg)
								{
									item.setComentarios(n.getTitulo());
									item.Insertar(_parte_vinculado);
								}
							}
							else if (n.getDestino()==5)
							{
								ArrayList<Imagen> limg=n.getValorArrayImagenes();
								for (Imagen item:limg)
								{
									item.setComentarios(n.getTitulo());
									item.Insertar(_parte_vinculado);
								}
							}
							else if (n.getDestino()==9)
							{
								ArrayList<Imagen> limg=n.getValorArrayImagenes();
								for (Imagen item:limg)
								{
									item.setComentarios(n.getTitulo());
									item.Insertar(_parte_vinculado);
								}
							}
							else if (n.getDestino()==6)
							{
								_parte_vinculado.setFechaInicio(n.getValorDATE());
							}
							else if (n.getDestino()==7)
							{
								_parte_vinculado.setFechaFin(n.getValorDATE());
							}
							else if (n.getTipoDeNodo()==-1)
							{
								ArrayDeParametros lp=n.getValorPARAMETROS();
								for (Parametro item:lp)
								{
									if ("id_inmueble".equals(item.getNombre()))
									{
										_parte_vinculado.setTipoInmueble(item.getParametroINT());
									}
									else if ("id_resolucion".equals(item.getNombre()))
									{
										_parte_vinculado.setTipoResolucion(item.getParametroINT());
									}
									else if ("txt_resolucion".equals(item.getNombre()))
									{
										_parte_vinculado.setResolucion(item.getParametro());
									}
									else if ("imagen".equals(item.getNombre()))
									{
										Imagen img=(Imagen)item.getObjeto();
										img.Insertar(_parte_vinculado);
									}

								}

							}
						}
					}
					// Runs after every step has been applied; any exception from here or from the
					// inserts propagates to the caller.
					_parte_vinculado.validaDatosParaCerrar();
					resultado=true;
				}
			}
		}
		return resultado;
	}
	/**
	 * Asigna un valor al nodo actual <br>
	 * Intenta realizar un cast en el caso de que sea necesario el objeto
	 * @param valor
	 */
	public void setValor(ArrayDeParametros valor) throws Exception
	{
		// Every setValor overload first requires a matching current node type and throws for
		// others. For this overload and the int, boolean and String ones, an empty path is ignored
		// silently.
		if (_array_pasos.size()==0) return;
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==-1)
			((NodoParteFin)_array_pasos.get(_array_pasos.size()-1)).setValor(valor);
		else
			throw new Exception("El tipo de dato que intenta guardar no puede guardarse en este tipo de nodo");
	}
	
	/**
	 * Asigna un valor al nodo actual <br>
	 * Intenta realizar un cast en el caso de que sea necesario el objeto
	 * @param valor
	 */
	public void setValor(int valor) throws Exception
	{
		if (_array_pasos.size()==0) return;
		// Boolean nodes treat any value above zero as true, for example 3 gives true while 0 and
		// -1 give false. Text nodes store the decimal string, and the type 4, 5, 7 and 8 nodes
		// take the raw number.
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==1)
			((NodoParteBooleano)_array_pasos.get(_array_pasos.size()-1)).setValor((valor>0));
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==3)
			((NodoParteBooleanoStr)_array_pasos.get(_array_pasos.size()-1)).setValor((valor>0));
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==2)
			((NodoParteTexto)_array_pasos.get(_array_pasos.size()-1)).setValor(String.valueOf(valor));
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==4)
			((NodoParteTipoInmueble)_array_pasos.get(_array_pasos.size()-1)).setValor(valor);
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==5)
			((NodoParteTipoResolucion)_array_pasos.get(_array_pasos.size()-1)).setValor(valor);
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==7)
			((NodoParteSelectivo)_array_pasos.get(_array_pasos.size()-1)).setValor(valor);
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==8)
			((NodoParteSelectivoStr)_array_pasos.get(_array_pasos.size()-1)).setValor(valor);
		else
			throw new Exception("El tipo de dato que intenta guardar no puede guardarse en este tipo de nodo");
	}
	/**
	 * Asigna un valor al nodo actual <br>
	 * Intenta realizar un cast en el caso de que sea necesario el objeto
	 * @param valor
	 */
	public void setValor(boolean valor) throws Exception
	{
		if (_array_pasos.size()==0) return;
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==1)
			((NodoParteBooleano)_array_pasos.get(_array_pasos.size()-1)).setValor(valor);
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==3)
			((NodoParteBooleanoStr)_array_pasos.get(_array_pasos.size()-1)).setValor(valor);
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==2)
		{
			// Text nodes store a boolean as the words "Si" or "No", the same words the String
			// overload and the replay read back.
			if (valor)
				((NodoParteTexto)_array_pasos.get(_array_pasos.size()-1)).setValor("Si");
			else			
				((NodoParteTexto)_array_pasos.get(_array_pasos.size()-1)).setValor("No");
		}
		else
			throw new Exception("El tipo de dato que intenta guardar no puede guardarse en este tipo de nodo");
	}
	public void setValor(String valor) throws Exception
	{
		if (_array_pasos.size()==0) return;
		// Only the exact, case-sensitive "Si" counts as true for boolean nodes; null or anything
		// else gives false.
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==1)
			((NodoParteBooleano)_array_pasos.get(_array_pasos.size()-1)).setValor("Si".equals(valor));
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==3)
			((NodoParteBooleanoStr)_array_pasos.get(_array_pasos.size()-1)).setValor(("Si".equals(valor)));
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==2)
			((NodoParteTexto)_array_pasos.get(_array_pasos.size()-1)).setValor(valor);
		else
			throw new Exception("El tipo de dato que intenta guardar no puede guardarse en este tipo de nodo");
	}
	
	
	public void setValor(ArrayList<Imagen> valor) throws Exception
	{
		// A current photo step is emptied before the guards, so passing null leaves it empty. This
		// first check reads the current step, so the path must not be empty.
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==6)
			((NodoParteInsertaFoto)_array_pasos.get(_array_pasos.size()-1)).vaciar();

		if (_array_pasos.size()==0 || valor==null) return;
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==6)
		{
			
				for (Imagen item:valor)
					((NodoParteInsertaFoto)_array_pasos.get(_array_pasos.size()-1)).InsertaFotografia(item);
			
		}
		else
			throw new Exception("El tipo de dato que intenta guardar no puede guardarse en este tipo de nodo");
	}	
	
	public int getNumeroImagenes()
	{
		int num=0;
		// Gives 0 for an empty path and for any step that is not a photo step (type 6).
		if (_array_pasos.size()==0)
		{
			num=0;
		}
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==6)
		{
			num=((NodoParteInsertaFoto)_array_pasos.get(_array_pasos.size()-1)).getValorArrayImagenes().size();
		}		
		
		return num;
	}
	
	public void anyadirImagen(Imagen valor) throws Exception
	{
		// A null image or an empty path is ignored rather than rejected.
		if (_array_pasos.size()==0 || valor==null) return;
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==6)
		{
			((NodoParteInsertaFoto)_array_pasos.get(_array_pasos.size()-1)).InsertaFotografia(valor);
		}			
		else
			throw new Exception("El tipo de dato que intenta manipular no corresponde con el tipo de nodo actual");
	}
	public void eliminarImagen(Imagen valor) throws Exception
	{
		// Unlike anyadirImagen, these two read the current step without a size check.
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==6)
		{
			((NodoParteInsertaFoto)_array_pasos.get(_array_pasos.size()-1)).EliminaFotografia(valor);
		}
		else
			throw new Exception("El tipo de dato que intenta manipular no corresponde con el tipo de nodo actual");
	}
	public void vaciarImagenes() throws Exception
	{
		
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==6)
		{
			((NodoParteInsertaFoto)_array_pasos.get(_array_pasos.size()-1)).getValorArrayImagenes().clear();
		}
		else
			throw new Exception("El tipo de dato que intenta manipular no corresponde con el tipo de nodo actual");
	}
	
	public String getValorSTR()
	{
		// These accessors and existeDato delegate to the current step without checking size, so
		// they need a non-empty path.
		return _array_pasos.get(_array_pasos.size()-1).getValorSTR();
	}
	
	public Date getValorDATE()
	{
		return _array_pasos.get(_array_pasos.size()-1).getValorDATE();
	}
	
	public boolean getValorBOOLEAN()
	{
		return _array_pasos.get(_array_pasos.size()-1).getValorBOOL();
	}
	public int getValorINT()
	{
		return _array_pasos.get(_array_pasos.size()-1).getValorINT();
	}
	
	public ArrayList<Imagen> getValorARRAYIMAGENES()
	{
		return _array_pasos.get(_array_pasos.size()-1).getValorArrayImagenes();
	}
	public ArrayDeParametros getValorPARAMETROS()
	{
		return _array_pasos.get(_array_pasos.size()-1).getValorPARAMETROS();
	}
	public boolean existeDato()
	{
		return _array_pasos.get(_array_pasos.size()-1).ExisteDato();
	}
	
	public void anyadirLinea(String linea) throws Exception
	{
		// Line lists exist only on scale lists (9) and cumulative selectives (11); other types
		// throw.
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==9)
		{
			((NodoParteListaBaremos)_array_pasos.get(_array_pasos.size()-1)).addValor(linea);
		}
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==11)
		{
			((NodoParteSelectivoAcumulativoStr)_array_pasos.get(_array_pasos.size()-1)).addValor(linea);
		}
		else
			throw new Exception("El tipo de dato que intenta manipular no corresponde con el tipo de nodo actual");
	}
	public void setValor(Date valor) throws Exception
	{
		// Only time-info steps (type 10) accept a Date.
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==10)
		{
			((NodoParteInfoHora)_array_pasos.get(_array_pasos.size()-1)).setValor(valor);
		}
		else
			throw new Exception("El tipo de dato que intenta manipular no corresponde con el tipo de nodo actual");
	}
	
	public void eliminaUltimaLinea() throws Exception
	{
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==9)
		{
			((NodoParteListaBaremos)_array_pasos.get(_array_pasos.size()-1)).eliminaUltimoValor();
		}
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==11)
		{
			((NodoParteSelectivoAcumulativoStr)_array_pasos.get(_array_pasos.size()-1)).eliminaUltimoValor();
		}
		else
			throw new Exception("El tipo de dato que intenta manipular no corresponde con el tipo de nodo actual");
	}
	
	
	public void cargarAdaptador(ArrayAdapter<NodoSelectivoOpcion> adaptador)
	{
		// The adapter always starts with an "unassigned" option built with -1 values. The step's
		// options follow it for types 7, 8 and 11, and any other step leaves only that option.
		adaptador.clear();
		adaptador.add(new NodoSelectivoOpcion(-1, -1, -1, "<<SIN ASIGNAR>>"));
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==7)
		{
			NodoParteSelectivo ns=(NodoParteSelectivo)_array_pasos.get(_array_pasos.size()-1);
			for (NodoSelectivoOpcion item:ns.getOpciones())
			{
				adaptador.add(item);
			}
		}
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==8)
		{
			NodoParteSelectivoStr nsstr=(NodoParteSelectivoStr)_array_pasos.get(_array_pasos.size()-1);
			for (NodoSelectivoOpcion item:nsstr.getOpciones())
			{
				adaptador.add(item);
			}
		}
		else if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==11)
		{
			NodoParteSelectivoAcumulativoStr nsastr=(NodoParteSelectivoAcumulativoStr)_array_pasos.get(_array_pasos.size()-1);
			for (NodoSelectivoOpcion item:nsastr.getOpciones())
			{
				adaptador.add(item);
			}
		}
		
	}
	
	
	/***
	 * Iterar el arbol para recolectar requisitos satisfechos o no
	 */
	private void comprobarRequisitos()
	{
		// Flags are rebuilt from the whole path, so going back drops what the popped steps
		// contributed. Destino 1 and 2 steps count just by being on the path, whatever their
		// value; for destino 3, the last step's value wins.
		tipo_resolucion_insertado=Integer.MIN_VALUE;
		tipo_inmueble_insertado=false;
		texto_resolucion_insertado=false;
		requerir_firma=false;
		
		for (NodoParteBase item:_array_pasos)
		{
			if (item.getDestino()==1)
			{
				texto_resolucion_insertado=true;
			}
			else if (item.getDestino()==2)
			{
				tipo_inmueble_insertado=true;
			}
			else if (item.getDestino()==3)
			{
				tipo_resolucion_insertado=item.getValorINT();
			}

		}
		/**
		 * Los tipos de resolucion estran relacionados con la firma
		 */
		if (tipo_resolucion_insertado==2 || tipo_resolucion_insertado==1)
		{
			requerir_firma=true;
		}
		
	}
	public boolean existenRequisitosSinSatisfacer()
	{
		// True unless all four conditions hold, and never while esNodoFinal is true. Example:
		// text, property type and resolution type 3 present gives requerir_firma false, so the
		// result is true unless the path is at its end.
		return (!(texto_resolucion_insertado && tipo_inmueble_insertado && requerir_firma && tipo_resolucion_insertado>0) && !esNodoFinal());
	}
	public boolean seSatisface(int requisito)
	{
		boolean res=true;
		
		// REQ_FIRMA reports whether a signature is required, not whether one was given.
		// REQ_TIPORESOLUION fails for any value of 0 or below, including the Integer.MIN_VALUE
		// left when no destino-3 step exists.
		if (requisito==REQ_TIPOINMUEBLE)
		{
			res=tipo_inmueble_insertado;
		}
		else if (requisito==REQ_TIPORESOLUION)
		{
			if (tipo_resolucion_insertado<=0)
				res=false;
		}
		else if (requisito==REQ_TXTRESOLUCION)
		{
			res=texto_resolucion_insertado;
		}
		else if (requisito==REQ_FIRMA)
		{
			res=requerir_firma;
		}
		else
		{
			res=false;
		}
		
		return res;
	}
	
	/**
	 * Comprueba si se puede insertar un dibujo en la posicion actual
	 */
	public boolean sePermiteAnyadirDibujos()
	{
		int num_dibus=0;
		// Counts destino-5 photos in earlier steps; a step whose image list cannot be read adds 0.
		for (int i=0;i<_array_pasos.size()-1;i++)
		{
			NodoParteBase n=_array_pasos.get(i);
			if (n.getTipoDeNodo()==6)
			{
				if (n.getDestino()==5)
				{
					try
					{
						num_dibus=num_dibus+n.getValorArrayImagenes().size();
					}
					catch (Exception e)
					{
						
					}
				}
			}
		}
		int img_pasoactual=0;
		// Adds the current step's photos only if it is itself a destino-5 photo step. Example:
		// with a limit of 3, one earlier and one current photo give 2 < 3, so another is allowed.
		// A linked Parte is required.
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==6 && _array_pasos.get(_array_pasos.size()-1).getDestino()==5)
		{
			img_pasoactual=_array_pasos.get(_array_pasos.size()-1).getValorArrayImagenes().size();
		}
		return ((img_pasoactual+num_dibus)<_parte_vinculado.getNumeroMaximoDeDibujos());
	}
	/**
	 * Comprueba si se puede insertar una firma de empleado en la posicion actual
	 */
	public boolean sePermiteAnyadirFirmaEmpleado()
	{
		int num_dibus=0;
		/*Numero de dibujos guardados en pasos anteriores*/
		for (int i=0;i<_array_pasos.size()-1;i++)
		{
			NodoParteBase n=_array_pasos.get(i);
			if (n.getTipoDeNodo()==6)
			{
				if (n.getDestino()==9)
				{
					try
					{
						num_dibus=num_dibus+n.getValorArrayImagenes().size();
					}
					catch (Exception e)
					{
						
					}
				}
			}
		}		
		/*Se agrega el dibujo guardado en el paso actual*/
		int img_pasoactual=0;
		if (_array_pasos.get(_array_pasos.size()-1).getTipoDeNodo()==6 && _array_pasos.get(_array_pasos.size()-1).getDestino()==9)
		{
			img_pasoactual=_array_pasos.get(_array_pasos.size()-1).getValorArrayImagenes().size();
		}
		
		// The same count as for drawings, but for destino-9 photos with a fixed limit of 1, so
		// adding is allowed only while none exists.
		return ((img_pasoactual+num_dibus)<1);
	}

	/**
	 * Recorrer el arbol de pasos en busca de datos ya introducidos para generar la resolución temporal
	 */
	ResolucionTmp generaResolucionTemporal()
	{
		// Skips the start step and the current last step. Each line stores the value, the node
		// type and the step number i+1, so index 1 is step 2.
		ResolucionTmp reso=new ResolucionTmp(_parte_vinculado.ID, _version_preguntas);
		for (int i=1;i<_array_pasos.size()-1;i++)
		{
			if (_array_pasos.get(i).getTipoDeNodo()==6)
			{
				NodoParteInsertaFoto nf=(NodoParteInsertaFoto)_array_pasos.get(i);
				// A photo step with no images still gets one placeholder line, so its step keeps a
				// line during replay. A photo with images adds one Base64 line per image, and an
				// image that fails to encode is dropped.
				if (nf.getValorArrayImagenes().size()==0)
				{
					ResolucionTmpLinea l=new ResolucionTmpLinea(reso.getID(), "***VACIO***", _array_pasos.get(i).getTipoDeNodo(),i+1);
					reso.getLineas().add(l);
				}
				else
				{
					for (int j=0;j<nf.getValorArrayImagenes().size();j++)
					{
						try
						{
							String aux=nf.getValorArrayImagenes().get(j).ToBase64();
							ResolucionTmpLinea l=new ResolucionTmpLinea(reso.getID(), aux, _array_pasos.get(i).getTipoDeNodo(),i+1);
							reso.getLineas().add(l);
						}
						catch (Exception e)
						{
							//No se ha podido agregar la linea
						}						
					}
				}				
			}
			else
			{
				ResolucionTmpLinea l=new ResolucionTmpLinea(reso.getID(), _array_pasos.get(i).getValorNodo(), _array_pasos.get(i).getTipoDeNodo(),i+1);
				reso.getLineas().add(l);
			}

		}
		return reso;
	}
	
	public void guardarEstado() throws InterruptedException
	{
		// The earlier snapshot for this Parte's ID is removed before the new one is inserted.
		ResolucionTmp.eliminar(this._parte_vinculado.ID);
		ResolucionTmp r=generaResolucionTemporal();
		r.Insertar();
	}
	
	/**
	 * Elimina las imagenes temporales de los nodos de imagenes. Se debe ejecutar cuando ha terminado de resolver la resolución
	 * @throws InterruptedException 
	 */
	public void eliminarImagenesTemporales() throws InterruptedException
	{
		// Deletes every image held by every photo step on the path, current step included.
		for (int i=0;i<_array_pasos.size();i++)
		{
			NodoParteBase n=_array_pasos.get(i);
			if (n.getTipoDeNodo()==6)
			{
				NodoParteInsertaFoto nf=(NodoParteInsertaFoto)n;
				ArrayList<Imagen> lista=nf.getValorArrayImagenes();
				for (int j=0;j<lista.size();j++)
				{
					lista.get(j).Eliminar();
				}
			}
		}
	}
	
	void cargarResolucionTemporal(ResolucionTmp r) throws Exception
	{
		
		/**
		 * Condiciones para cancelar 
		 * */

		if (r.getVersionPreguntas()!=_version_preguntas) return;
		if (r.getLineas().size()==0) return;
		
		/*por defecto crearemos el primer siguiente para saltar al primer nodo siguiente al nodo inicial*/
		Siguiente();
		for (int indiceLinea=0;indiceLinea<r.getLineas().size();indiceLinea++)
		{
			ResolucionTmpLinea lin=r.getLineas().get(indiceLinea);
			/*Cancelo si el tipo de nodo no coincide con el tipo de nodo actual*/
			if (lin.getTipoNodo()!=this.getTipo()) return;
			
			//*Empiezo a cargar valores en este nivel
			if (!lin.esValorVacio())
			{
				if (lin.getTipoNodo()==1 || lin.getTipoNodo()==3)
				{
					boolean valorbool=lin.getValor().equals("Si");
					setValor(valorbool);
				}
				else if (lin.getTipoNodo()==10)
				{
					String valorstr=lin.getValor();					
					// An empty saved time stops the replay on this step.
					if (Cadenas.EsNullOVacia(valorstr)) return;
					Date valordate=Fecha.FormatoFechaToDate(lin.getValor());
					this.setValor(valordate);					
				}
				else if (lin.getTipoNodo()==9)
				{
					// Saved lists are split on the separator text and added back line by line.
					ArrayList<String> valorarraystring=Cadenas.getStringEnArray(lin.getValor(),"----SEPARADOR----");
					for (int j=0;j<valorarraystring.size();j++)
					{
						this.anyadirLinea(valorarraystring.get(j));
					}
				}
				else if (lin.getTipoNodo()==11)
				{
					ArrayList<String> valorarraystring=Cadenas.getStringEnArray(lin.getValor(),"----SEPARADOR----");
					for (int j=0;j<valorarraystring.size();j++)
					{
						this.anyadirLinea(valorarraystring.get(j));
					}
				}
				else if (lin.getTipoNodo()==7 || lin.getTipoNodo()==8 || lin.getTipoNodo()==4 || lin.getTipoNodo()==5)
				{
					// Integer.valueOf throws on text that is not a number; the exception leaves
					// this method, and getNodoPartePosicion swallows it.
					int valorint=Integer.valueOf(lin.getValor());
					setValor(valorint);
				}
				else if (lin.getTipoNodo()==2)
				{
					String valorstr=lin.getValor();
					this.setValor(valorstr);
				}
				else if (lin.getTipoNodo()==6)
				{
					boolean salir=false;
					int npaso=lin.getNumeroDePaso();
					// Consumes the run of consecutive lines with the same step number, starting
					// with the current line. Example: lines k and k+1 for step 3 and line k+2 for
					// step 4 leave indiceLinea at k+1, and the loop's increment moves on to k+2.
					for (int j=indiceLinea;j<r.getLineas().size() && !salir;j++)
					{
						ResolucionTmpLinea linimg=r.getLineas().get(j);
						if (npaso==linimg.getNumeroDePaso())
						{
							/*Cargo la imagen*/
							int valorint=-1;
							// The destino picks the kind passed to Imagen.Generar: 5 gives 0, 4
							// gives 1 and 9 gives 4. Any other destino loads no image, but its
							// lines are still consumed.
							if (_array_pasos.get(_array_pasos.size()-1).getDestino()==5)
							{
								valorint=0;
							}
							else if (_array_pasos.get(_array_pasos.size()-1).getDestino()==4)
							{
								valorint=1;
							}
							else if (_array_pasos.get(_array_pasos.size()-1).getDestino()==9)
							{
								valorint=4;
							}
							if (valorint>-1)
							{
								Imagen valorimg=Imagen.Generar(linimg.getValor(), valorint);
								this.anyadirImagen(valorimg);
							}
							indiceLinea=j;
						}
						else
						{
							salir=true;
						}
					}	
				}
			}
			// Advances after each line and stops on any state other than NOFIN. Because the save
			// omits the step that was current, a full replay ends one step past the last saved
			// line.
			int estado=Siguiente();
			if (estado!=ESTADO_NOFIN)
			{
				/*Condicion para cancelar*/
				return;
			}
		}
	}
	
}
