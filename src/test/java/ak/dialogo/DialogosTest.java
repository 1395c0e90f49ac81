package ak.dialogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ak.utilidades.R;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogosTest {
	private final Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
	private final ArrayList<String> pulsado = new ArrayList<>();

	@Test
	public void siNoMuestraSuTextoYCadaBotonLlamaASuListener() {
		DialogoSiNo si = new DialogoSiNo(actividad, "¿Borrar?", (id, tag, p, c) -> pulsado.add("si:" + tag), (id, tag, p, c) -> pulsado.add("no:" + tag), "t1");
		si.show();
		assertEquals("¿Borrar?", ((TextView) si.findViewById(R.id.tv1)).getText().toString());
		si.findViewById(R.id.ib1).performClick();
		assertFalse(si.isShowing());

		DialogoSiNo no = new DialogoSiNo(actividad, "¿Salir?", (id, tag, p, c) -> pulsado.add("si:" + tag), (id, tag, p, c) -> pulsado.add("no:" + tag), "t2");
		no.show();
		no.findViewById(R.id.ib2).performClick();
		assertEquals(Arrays.asList("si:t1", "no:t2"), pulsado);
	}

	@Test
	public void seleccionarSpinnerEntregaElElementoElegido() {
		Object[] elegido = new Object[1];
		DialogoSeleccionarSpinner d = new DialogoSeleccionarSpinner(actividad, "Servicio", (id, item, p, c) -> elegido[0] = item, null, null,
				new ArrayList<>(Arrays.asList(7, 8, 9)), android.R.layout.simple_spinner_item);
		d.show();
		assertEquals("Servicio", ((TextView) d.findViewById(R.id.tv1)).getText().toString());
		((Spinner) d.findViewById(R.id.s1)).setSelection(2);
		d.findViewById(R.id.ib1).performClick();
		assertEquals(9, elegido[0]);
	}
}
