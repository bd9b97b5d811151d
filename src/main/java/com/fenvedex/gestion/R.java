package com.fenvedex.gestion;

/**
 * Recursos generados por el plugin de Android.
 *
 * Este archivo se crea SOLO cuando se compila el proyecto; no hay que escribirlo
 * a mano.
 *
 * Cada identificador es un entero que apunta a un recurso concreto. Se usa en el
 * código como R.layout.activity_main, R.id.web, R.string.app_name, etc.
 */
public final class R {

    // Constructor privado: la clase solo agrupa constantes, no se instancia.
    private R() { }

    public static final class color {
        private color() { }

        public static int blanco = 0x7f050024;
        public static int azul   = 0x7f05001e;
        public static int azul_oscuro = 0x7f05001f;

        public static int rojo   = 0x7f0502ff;
        public static int ambar  = 0x7f05001b;
        public static int verde  = 0x7f05030d;
        public static int gris   = 0x7f050062;

        public static int texto  = 0x7f05030a;
        public static int fondo  = 0x7f05005f;
    }

    public static final class drawable {
        private drawable() { }

        public static int ic_launcher_foreground = 0x7f070090;
        public static int punto_gris = 0x7f0700e4;

        public static int punto_verde = 0x7f0700e5;
        public static int ic_menu = 0x7f070094;

        public static int ic_notif = 0x7f070099;
    }

    public static final class id {
        private id() { }

        public static int web = 0x7f0801d0;
        public static int punto = 0x7f08014d;
        public static int menu = 0x7f0800f9;
        public static int estado = 0x7f0800a7;

        public static int ayuda = 0x7f080051;
        public static int cambiar_servidor = 0x7f08005d;
        public static int cuenta = 0x7f08007a;

        public static int barra = 0x7f080052;
        public static int servidor = 0x7f080170;
        public static int usuario = 0x7f0801c8;
        public static int contrasena = 0x7f080075;
        public static int entrar = 0x7f0800a4;

        public static int error = 0x7f0800a5;
        public static int titulo = 0x7f0801b3;
        public static int detalle = 0x7f080089;
        public static int bien = 0x7f080057;

        public static int bloque_servidor = 0x7f080059;
    }

    public static final class layout {
        private layout() { }

        public static int activity_main = 0x7f0b001d;

        public static int activity_pregunta = 0x7f0b001e;
        public static int activity_login = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() { }

        public static int ic_launcher_round = 0x7f0d0001;
        public static int ic_launcher = 0x7f0d0000;
    }

    public static final class string {
        private string() { }

        public static int estoy_bien = 0x7f0f0040;
        public static int contrasena = 0x7f0f0039;
        public static int continuar = 0x7f0f0038;
        public static int necesito_ayuda = 0x7f0f00ac;

        public static int app_name = 0x7f0f001e;

        public static int servidor = 0x7f0f00b7;

        public static int canal_alarma        = 0x7f0f002f;
        public static int canal_avisos        = 0x7f0f0030;
        public static int canal_pregunta      = 0x7f0f0031;
        public static int canal_vigilancia    = 0x7f0f0032;

        public static int vigilancia_activa   = 0x7f0f00bf;
        public static int sesion_caducada     = 0x7f0f00b8;
        public static int sin_vigilancia      = 0x7f0f00bb;
        public static int error_red           = 0x7f0f003e;

        public static int entrar              = 0x7f0f003b;
        public static int entrando            = 0x7f0f003a;

        public static int tiempo_restante     = 0x7f0f00bd;
        public static int proxima_pregunta    = 0x7f0f00b2;
        public static int estas_bien          = 0x7f0f003f;
        public static int alarma_enviada      = 0x7f0f001c;

        public static int ajustes             = 0x7f0f001b;
        public static int usuario             = 0x7f0f00be;
        public static int falsa_alarma        = 0x7f0f0044;
        public static int cerrar_sesion       = 0x7f0f0033;
        public static int bateria_texto       = 0x7f0f0020;
        public static int bateria_titulo      = 0x7f0f0021;
    }

    public static final class style {
        private style() { }

        public static int Theme_Fenvedex = 0x7f100227;

        public static int Theme_Fenvedex_Pregunta = 0x7f100228;
    }

    public static final class xml {
        private xml() { }

        public static int file_paths = 0x7f120000;
    }
}
