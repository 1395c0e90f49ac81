package ak.pgasiniestros.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.pgasiniestros.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SistemaTest {
	@Before
	public void setUp() throws Exception {
		EntornoDePrueba.iniciar();
	}

	@Test
	public void unAjusteEscritoConUnNombreSeLeeConSuPareja() throws Exception {
		Sistema.setNivelFoto(55);
		Sistema.setDiasMaximoParte(12);
		Sistema.setIdTema(1);
		Sistema.setResolucionMaxima(800);
		Sistema.setRutaDB("/datos/otra");
		Sistema.setNoRealizarRecepcionEnSincronizacionAutomatica(true);
		Sistema.setSincronizacionAutomatica(true, 15);
		Sistema.setSpinnerTamanyoGrande(true);

		assertEquals(55, Sistema.getCalidadFoto());
		assertEquals(12, Sistema.getDiasMaxParte());
		assertEquals(12, Sistema.c.getNumeroDiasMaxGuardado());
		assertEquals(1, Sistema.getIdTemaEnUso());
		assertEquals(800, Sistema.getResolucionMaxima());
		assertEquals("/datos/otra/", Sistema.getRutaDB());
		assertTrue(Sistema.getNoRealizarRecepcionEnSincronizacionAutomatica());
		assertTrue(Sistema.c.getDesactivarRecepcionEnSincroAutomatica());
		assertTrue(Sistema.getSincronizacionAutomatica());
		assertEquals(15, Sistema.getIntervaloSincro());
		assertEquals(R.layout.spinner_fila_grande, Sistema.getLayoutSpinner());
	}

	@Test
	public void laRutaDeImagenesTerminaEnSeparadorYSinAjustesHayValoresPorDefecto() throws Exception {
		assertTrue(Sistema.getRutaImagenes().endsWith("/"));
		assertEquals(0, Sistema.getIdTemaEnUso());
		assertEquals(R.layout.spinner_fila, Sistema.getLayoutSpinner());
		assertFalse(Sistema.getSincronizacionAutomatica());
		assertEquals("Sin información", Sistema.FormateaFechaParaMostrar(null));
	}
}
