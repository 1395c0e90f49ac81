package ak.utilidades;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class drawable {
		public static final int ak_boton_1_enabled=0x7f020000;
		public static final int ak_boton_1_estados=0x7f020001;
		public static final int ak_boton_1_pressed=0x7f020002;
		public static final int ak_boton_1_sombra=0x7f020003;
		public static final int ic_launcher=0x7f020024;
		public static final int icono_aceptar_0=0x7f020027;
		public static final int icono_aceptar_1=0x7f020028;
		public static final int icono_cancelar_0=0x7f02002f;
		public static final int icono_cancelar_1=0x7f020030;
	}
	public static final class id {
		public static final int KEYTAG_COMPONENTESADAPTER=0x7f060000;
		public static final int KEYTAG_REGISTRO=0x7f060001;
		public static final int ib1=0x7f060015;
		public static final int ib2=0x7f060016;
		public static final int ll1=0x7f060006;
		public static final int ll2=0x7f060019;
		public static final int s1=0x7f060018;
		public static final int tv1=0x7f060004;
	}
	public static final class layout {
		public static final int dialogo_simple=0x7f030008;
		public static final int dialogo_sino=0x7f030009;
		public static final int dialogo_spinner=0x7f03000a;
	}
	public static final class string {
		public static final int app_name=0x7f040000;
		public static final int ak_telefono_ui_guia_contactos_titulo=0x7f040001;
		public static final int ak_ui_base_confirmacion_salida=0x7f040002;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f050000;
		public static final int AppTheme=0x7f050001;
		public static final int Dialogo=0x7f050002;
		public static final int DialogoContenedorBotones=0x7f050003;
		public static final int ak_boton_1=0x7f050004;
		public static final int ak_boton_1_mini=0x7f050005;
		public static final int ak_boton_1_std=0x7f050006;
	}
}
