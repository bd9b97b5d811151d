/*
 * Stand-in for the management server ("la app de gestión") that the app talks to, which can't be
 * had here: the /api/app/ routes that Api.kt calls, with sessions by cookie, and a plain HTML page
 * for the WebView. Users, shift times and notifications come from datos.properties; what the app
 * sends is kept in memory and printed.
 *
 *   java stubs/servidor/ServidorGestion.java PORT [stubs/servidor/datos.properties]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorGestion {
  static final Properties datos = new Properties();
  static final Map<String, String> sesiones = new HashMap<>(); // cookie -> usuario
  static final List<String[]> eventos = new ArrayList<>(); // usuario, hora, tipo, motivo, dispositivo
  static final Set<String> alarmas = new HashSet<>(); // usuario|id_cliente ya registrados
  static final Set<String> leidas = new HashSet<>();
  static final Pattern LEIDA = Pattern.compile("notificaciones/(\\d+)/leida");
  static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

  public static void main(String[] args) throws IOException {
    Path fichero = Path.of(args.length > 1 ? args[1] : "stubs/servidor/datos.properties");
    try (Reader r = Files.newBufferedReader(fichero)) {
      datos.load(r);
    }
    int puerto = Integer.parseInt(args[0]);
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
    http.createContext("/", ServidorGestion::atender);
    http.start();
    System.out.println("Servidor de gestión en http://127.0.0.1:" + puerto);
  }

  static synchronized void atender(HttpExchange x) throws IOException {
    Map<String, String> campos = new HashMap<>();
    for (String par : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
      String[] kv = par.split("=", 2);
      if (kv.length == 2) campos.put(dec(kv[0]), dec(kv[1]));
    }
    String cookie = "";
    for (String c : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
      for (String parte : c.split(";")) if (parte.trim().startsWith("sesion=")) cookie = parte.trim().substring(7);
    }
    String usuario = sesiones.get(cookie);
    String ruta = x.getRequestURI().getPath();
    if (!ruta.startsWith("/api/app/")) {
      responder(x, 200, "text/html", pagina(usuario));
      return;
    }
    ruta = ruta.substring(9);
    if (ruta.equals("login")) {
      String[] u = ficha(campos.getOrDefault("username", ""));
      if (u == null || !u[0].equals(campos.get("password"))) {
        json(x, 401, "{\"ok\":false,\"error\":\"Usuario o contraseña incorrectos\"}");
        return;
      }
      String nueva = UUID.randomUUID().toString();
      sesiones.put(nueva, campos.get("username"));
      x.getResponseHeaders().add("Set-Cookie", "sesion=" + nueva + "; Path=/; HttpOnly");
      json(x, 200, "{\"ok\":true}");
      return;
    }
    if (usuario == null) {
      json(x, 401, "{\"ok\":false,\"error\":\"Sin sesión\"}");
      return;
    }
    Matcher leida = LEIDA.matcher(ruta);
    String motivo = campos.getOrDefault("motivo", "");
    if (ruta.equals("logout")) {
      sesiones.remove(cookie);
    } else if (ruta.equals("estado")) {
      json(x, 200, estado(usuario));
      return;
    } else if (ruta.equals("vigilancia/alarma") && motivo.isBlank()) {
      json(x, 400, "{\"ok\":false,\"error\":\"Falta el motivo\"}");
      return;
    } else if (ruta.equals("vigilancia/alarma")) {
      // Un reenvío del mismo id_cliente se confirma sin registrarse otra vez.
      if (alarmas.add(usuario + "|" + campos.get("id_cliente"))) registrar(x, usuario, "alarma", motivo);
    } else if (ruta.matches("vigilancia/(iniciar|ok|latido|terminar)")) {
      registrar(x, usuario, ruta.substring(11), motivo);
    } else if (leida.matches() && datos.getProperty("notificacion." + leida.group(1), "").startsWith(usuario + "|")) {
      leidas.add(leida.group(1));
    } else {
      json(x, 404, "{\"ok\":false,\"error\":\"No existe\"}");
      return;
    }
    json(x, 200, "{\"ok\":true}");
  }

  /** contraseña, nombre, rol, centro, aplica, intervalo_min, respuesta_min, movimiento, movimiento_min, texto */
  static String[] ficha(String usuario) {
    String linea = datos.getProperty("usuario." + usuario);
    return linea == null ? null : linea.split("\\|", -1);
  }

  static String estado(String usuario) {
    String[] u = ficha(usuario);
    return "{\"ok\":true,\"usuario\":{\"usuario\":" + q(usuario) + ",\"nombre\":" + q(u[1]) + ",\"rol\":" + q(u[2])
        + "},\"vigilancia\":{\"aplica\":" + u[4] + ",\"intervalo_min\":" + u[5] + ",\"respuesta_min\":" + u[6]
        + ",\"movimiento\":" + u[7] + ",\"movimiento_min\":" + u[8] + ",\"texto\":" + q(u[9])
        + "},\"centro\":{\"nombre\":" + q(u[3]) + "},\"proximo_cambio_turno\":" + q(proximoCambio()) + "}";
  }

  /** El primer cambio de turno después de ahora, hoy o mañana. */
  static String proximoCambio() {
    LocalDateTime ahora = LocalDateTime.now();
    LocalDateTime proximo = null;
    for (String hora : datos.getProperty("turnos").split(",")) {
      LocalDateTime t = LocalDate.now().atTime(LocalTime.parse(hora.trim()));
      if (!t.isAfter(ahora)) t = t.plusDays(1);
      if (proximo == null || t.isBefore(proximo)) proximo = t;
    }
    return proximo.format(FECHA);
  }

  static void registrar(HttpExchange x, String usuario, String tipo, String motivo) {
    String dispositivo = x.getRequestHeaders().getFirst("X-Dispositivo-Id");
    String[] e = {usuario, LocalDateTime.now().withNano(0).format(FECHA), tipo, motivo, dispositivo};
    eventos.add(e);
    System.out.println("evento: " + String.join(" ", e));
  }

  static String pagina(String usuario) {
    StringBuilder s = new StringBuilder("<!doctype html><meta charset=\"utf-8\"><title>Gestión</title><h1>Gestión</h1>");
    if (usuario == null) return s.append("<p>No hay sesión.</p>").toString();
    s.append("<p>Sesión de ").append(h(ficha(usuario)[1])).append(" (").append(h(usuario)).append(")</p>");
    s.append("<h2>Notificaciones sin leer</h2><ul>");
    for (String clave : datos.stringPropertyNames()) {
      String id = clave.substring(clave.indexOf('.') + 1);
      String n = datos.getProperty(clave);
      if (clave.startsWith("notificacion.") && n.startsWith(usuario + "|") && !leidas.contains(id)) {
        s.append("<li>").append(id).append(": ").append(h(n.substring(usuario.length() + 1))).append("</li>");
      }
    }
    s.append("</ul><h2>Eventos</h2><ul>");
    for (String[] e : eventos) {
      if (e[0].equals(usuario)) s.append("<li>").append(h(String.join(" ", e[1], e[2], e[3], "" + e[4]))).append("</li>");
    }
    return s.append("</ul>").toString();
  }

  static void json(HttpExchange x, int codigo, String cuerpo) throws IOException {
    responder(x, codigo, "application/json", cuerpo);
  }

  static void responder(HttpExchange x, int codigo, String tipo, String cuerpo) throws IOException {
    byte[] b = cuerpo.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
    x.sendResponseHeaders(codigo, b.length);
    x.getResponseBody().write(b);
    x.close();
  }

  static String dec(String s) {
    return URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  static String q(String s) {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  static String h(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
