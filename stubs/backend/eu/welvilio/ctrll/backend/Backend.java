// Stand-in for the driving school's SOAP backend (namespace urn:webservices) that soap/VelocimetroService
// calls: a local HTTP server answering each operation from seed.json and its own state, and serving the
// pages and images whose URLs it hands out.
package eu.welvilio.ctrll.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Backend {

    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final JsonObject db;
    private final HttpServer server;
    private final String base;

    // Starts on a free port of 127.0.0.1 with the seed loaded
    public static Backend start() {
        try {
            return new Backend();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Backend() throws IOException {
        try (Reader in = new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        }
        // Seed dates are given as days from today
        for (String list : new String[]{"eventos", "clases"}) {
            for (JsonElement e : db.getAsJsonArray(list))
                e.getAsJsonObject().addProperty("fecha", LocalDate.now().plusDays(e.getAsJsonObject().get("dia").getAsInt()).toString());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // The SOAP endpoint
    public String url() {
        return base + "/ws";
    }

    public void stop() {
        server.stop(0);
    }

    // The push token guardarTokenUsuario stored for the account with this DNI, or null
    public synchronized String token(String dni) {
        JsonObject u = find("alumnos", "dni", dni);
        return nz(u == null ? find("profesores", "dni", dni) : u, "token_notificaciones");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/ws"))
                soap(ex);
            else if (path.startsWith("/page/"))
                page(ex, path.substring(6));
            else
                send(ex, 404, "text/plain", "Not found");
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // SOAP

    private void soap(HttpExchange ex) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance(); // the JDK one, also under Robolectric
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0);
        Element op = children(body).get(0);
        Map<String, String> p = new HashMap<>();
        for (Element e : children(op))
            p.put(e.getLocalName(), e.getTextContent());
        String name = op.getLocalName();
        Map<Object, Object> reply = answer(name, p);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope"
                + " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:ns2=\"http://xml.apache.org/xml-soap\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<SOAP-ENV:Body>");
        if (reply == null) {
            xml.append("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>Unknown operation ")
                    .append(escape(name)).append("</faultstring></SOAP-ENV:Fault>");
        } else {
            xml.append("<ns1:").append(name).append("Response xmlns:ns1=\"urn:webservices\">");
            value(xml, "return", reply);
            xml.append("</ns1:").append(name).append("Response>");
        }
        send(ex, reply == null ? 500 : 200, "text/xml; charset=utf-8", xml.append("</SOAP-ENV:Body></SOAP-ENV:Envelope>").toString());
    }

    private Map<Object, Object> answer(String op, Map<String, String> p) {
        if (op.equals("identificacion"))
            return identificacion(p);
        if (op.equals("guardarTokenUsuario")) {
            JsonObject u = account("profesores", g(p, "dni"), g(p, "clave"));
            if (u == null)
                u = account("alumnos", g(p, "dni"), g(p, "clave"));
            if (u == null)
                return refuse("DNI o clave incorrectos");
            u.addProperty("token_notificaciones", g(p, "tokennoficaciones"));
            return map("error", "0", "mensaje", "Token guardado");
        }
        // The student and enrolment saves carry the teacher as dni_profesor/clave_profesor
        JsonObject t = p.containsKey("dni_profesor") ? account("profesores", g(p, "dni_profesor"), g(p, "clave_profesor"))
                : account("profesores", g(p, "dni"), g(p, "clave"));
        if (t == null)
            return refuse("DNI o clave incorrectos");
        switch (op) {
            case "num_clases_no_confirmadas":
                return map("error", "0", "num_clases_nc", String.valueOf(unconfirmed(t)));
            case "listado_alumnos_2018":
                return listado(t);
            case "ficha_alumnos_usi_clase_2019": {
                JsonObject a = alumno(t, g(p, "idGrupo"));
                return a == null ? refuse("Alumno no encontrado") : ficha(t, a, null);
            }
            case "ficha_alumnos_usi_clase_editar_2019":
            case "ficha_alumnos_usi_clase_editar_2019_2":
                return detalle(t, p, op.endsWith("_2"));
            case "guardado_datos_2018_usi":
                return guardarClase(t, p);
            case "ficha_eventos_usi":
                return evento(t, g(p, "idagenda"));
            case "dame_tipo_clase": {
                Map<Object, Object> tipos = new LinkedHashMap<>();
                for (JsonElement e : db.getAsJsonArray("tarifas")) {
                    JsonObject o = e.getAsJsonObject();
                    tipos.put(s(o, "id"), map("IdTarifa", s(o, "id"), "ValTarifa", s(o, "nombre"), "DurTarifa", s(o, "duracion"),
                            "SelTarifa", s(o, "id").equals(g(p, "idtipoclase")) ? "1" : "0"));
                }
                return map("error", "0", "tipoclases", tipos);
            }
            case "guardado_evento_usi":
                return guardarEvento(t, p);
            case "Eliminareventoagenda": {
                JsonObject ev = eventoDe(t, g(p, "IdAgendaHorario"));
                if (ev == null)
                    return refuse("El evento no existe");
                if (claseDe(ev) != null)
                    return refuse("El evento tiene una clase registrada");
                db.getAsJsonArray("eventos").remove(ev);
                return map("error", "0", "mensaje", "Evento eliminado");
            }
            case "centrosprofesor":
                return lista("centrosprofesor", ids(db.getAsJsonObject("centros")));
            case "permisoscentro":
                return centro(p) ? lista("asignaturascentro", ids(db.getAsJsonObject("permisos"))) : refuse("Centro no válido");
            case "listadoprofesorcentro": {
                Map<Object, Object> profesores = new LinkedHashMap<>();
                for (JsonElement e : db.getAsJsonArray("profesores")) {
                    for (JsonElement permiso : e.getAsJsonObject().getAsJsonArray("permisos")) {
                        if (centro(p) && permiso.getAsString().equals(g(p, "idpermiso")))
                            profesores.put(e.getAsJsonObject().get("id").getAsInt(), nombre(e.getAsJsonObject()));
                    }
                }
                return lista("profesorescentro", profesores);
            }
            case "listadotarifasprofesorcentro": {
                Map<Object, Object> tarifas = new LinkedHashMap<>();
                for (JsonElement e : db.getAsJsonArray("tarifas")) {
                    if (centro(p) && e.getAsJsonObject().get("id").getAsInt() != 0)
                        tarifas.put(e.getAsJsonObject().get("id").getAsInt(), s(e.getAsJsonObject(), "nombre"));
                }
                return lista("tarifascentro", tarifas);
            }
            case "guardado_datos_alumnos":
                return guardarAlumno(t, p);
            case "guardado_matricula_alumno":
                return guardarMatricula(p);
            default:
                return null;
        }
    }

    private Map<Object, Object> identificacion(Map<String, String> p) {
        JsonObject u = account("profesores", g(p, "dni"), g(p, "clave"));
        boolean profesor = u != null;
        if (!profesor)
            u = account("alumnos", g(p, "dni"), g(p, "clave"));
        if (u == null)
            return refuse("DNI o clave incorrectos");
        String id = s(u, profesor ? "id" : "idgrupo");
        return map("error", "0", "mensaje", "", "idprofesor", id, "email", s(u, "email"), "nombre", s(u, "nombre"),
                "apellidos", s(u, "apellidos"), "url_compartir", page("compartir"), "webservice", url(),
                "user", profesor ? "profesor" : "alumno", "enlace_alumno", profesor ? "" : page("alumno?idgrupo=" + id));
    }

    private Map<Object, Object> listado(JsonObject t) {
        List<Object> listado = new ArrayList<>();
        for (JsonObject a : alumnos(t)) {
            listado.add(map("idgrupo", s(a, "idgrupo"), "grupo", nombre(a), "movil", s(a, "movil"), "fotografia", page("foto/" + s(a, "idgrupo")),
                    "horas", String.valueOf(clases(s(a, "idgrupo")).size()), "euros", money(saldo(a))));
        }
        String q = "?profesor=" + s(t, "id");
        return map("error", "0", "mensaje", "", "nombre_profe", nombre(t), "total_alumnos", String.valueOf(listado.size()),
                "url_compartir", page("compartir"), "url_areaprofes", page("areaprofes" + q), "url_areaagenda_nc", page("agenda_nc" + q),
                "url_areaagenda", page("agenda" + q), "url_areaclases", page("clases" + q), "url_areaconfiguracion", page("configuracion" + q),
                "columna_texto", "Clases", "num_clases_nc", String.valueOf(unconfirmed(t)),
                "puede_crear_alumnos", s(t, "puede_crear_alumnos"), "listado", listado);
    }

    // The student file; with a class, its valorations are in "evaluacion"
    private Map<Object, Object> ficha(JsonObject t, JsonObject a, JsonObject clase) {
        String id = s(a, "idgrupo");
        Map<Object, Object> tipos = new LinkedHashMap<>();
        for (JsonElement e : db.getAsJsonArray("tarifas")) {
            JsonObject o = e.getAsJsonObject();
            tipos.put(s(o, "id"), map("id", s(o, "id"), "nombre", s(o, "nombre"), "duracion", s(o, "duracion"), "examen", s(o, "examen")));
        }
        Map<String, String> grupoDe = new HashMap<>();
        Map<Object, Object> grupos = new LinkedHashMap<>();
        for (JsonElement g : db.getAsJsonArray("grupos")) {
            List<Object> preguntas = new ArrayList<>();
            for (JsonElement q : g.getAsJsonObject().getAsJsonArray("preguntas")) {
                JsonObject o = q.getAsJsonObject();
                grupoDe.put(s(o, "id"), s(g.getAsJsonObject(), "numero"));
                Map<Object, Object> pregunta = map("id", s(o, "id"), "orden", String.valueOf(preguntas.size() + 1), "numero", s(o, "numero"),
                        "subgrupo", nz(o, "subgrupo"), "descripcion", s(o, "descripcion"));
                Map<Object, Object> valoraciones = new LinkedHashMap<>();
                for (JsonObject f : fallos(clase, s(o, "id"))) {
                    String n = String.valueOf(valoraciones.size());
                    valoraciones.put(n, map("id", n, "idpregunta", s(o, "id"), "valoracion", s(f, "valoracion"), "longitud", s(f, "longitud"),
                            "latitud", s(f, "latitud"), "hora", s(f, "hora"), "comentario", nz(f, "comentarios")));
                }
                if (!valoraciones.isEmpty())
                    pregunta.put("valoraciones", valoraciones);
                preguntas.add(pregunta);
            }
            grupos.put(s(g.getAsJsonObject(), "numero"), map("numero", s(g.getAsJsonObject(), "numero"),
                    "nombre", s(g.getAsJsonObject(), "nombre"), "preguntas", preguntas));
        }

        List<JsonObject> clases = clases(id);
        List<Object> progresion = new ArrayList<>();
        Map<String, int[]> porGrupo = new HashMap<>();
        Map<String, Integer> porTipo = new LinkedHashMap<>();
        for (JsonObject c : clases) {
            int[] n = new int[4]; // counts by valoration value: 0 comment, 1 red, 2 orange, 3 green
            for (JsonElement e : c.getAsJsonArray("evaluacion")) {
                for (JsonElement f : e.getAsJsonObject().getAsJsonArray("fallos")) {
                    if (!s(f.getAsJsonObject(), "valoracion").matches("[0-3]"))
                        continue;
                    int v = Integer.parseInt(s(f.getAsJsonObject(), "valoracion"));
                    n[v]++;
                    porGrupo.computeIfAbsent(grupoDe.get(s(e.getAsJsonObject(), "id_pregunta")), k -> new int[4])[v]++;
                }
            }
            JsonObject tipo = find("tarifas", "id", s(c, "tipo"));
            porTipo.merge(s(c, "tipo"), 1, Integer::sum);
            progresion.add(map("id", s(c, "id"), "tipo", s(tipo, "nombre"), "numero", String.valueOf(progresion.size() + 1),
                    "fecha", date(s(c, "fecha")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                    "horas", s(c, "inicio").substring(0, 5) + " - " + s(c, "fin").substring(0, 5),
                    "rojo", String.valueOf(n[1]), "naranja", String.valueOf(n[2]), "verde", String.valueOf(n[3]),
                    "track", hasTrack(c) ? page("track/" + s(c, "id")) : "",
                    "resultado", s(tipo, "examen").equals("1") ? (n[1] == 0 ? "APTO" : "NO APTO") : "", "comentarios", String.valueOf(n[0])));
        }
        List<Object> estadisticas = new ArrayList<>();
        int verdes = 0, total = 0;
        for (JsonElement g : db.getAsJsonArray("grupos")) {
            String num = s(g.getAsJsonObject(), "numero");
            int[] n = porGrupo.getOrDefault(num, new int[4]);
            if (num.equals("0"))
                continue;
            verdes += n[3];
            total += n[1] + n[2] + n[3];
            estadisticas.add(map("numero", num, "nombre", s(g.getAsJsonObject(), "nombre"), "total", String.valueOf(n[1] + n[2] + n[3]),
                    "rojo", String.valueOf(n[1]), "naranja", String.valueOf(n[2]), "verde", String.valueOf(n[3])));
        }
        List<Object> horas = new ArrayList<>();
        for (Map.Entry<String, Integer> e : porTipo.entrySet()) {
            JsonObject tipo = find("tarifas", "id", e.getKey());
            horas.add(map("tipo", s(tipo, "nombre"), "num", String.valueOf(e.getValue()), "saldo", money(-e.getValue() * num(tipo, "precio"))));
        }
        return map("error", "0", "mensaje", "", "idgrupo", id, "nombre", nombre(a), "nombre_profe", nombre(t), "euros", money(saldo(a)),
                "tasa_examen", s(a, "tasa_examen"), "examen", s(a, "examen"), "url_compartir", page("compartir"),
                "url_areaprofes", page("areaprofes?profesor=" + s(t, "id")), "url_mapa_interactivo", page("mapa/" + id),
                "url_evaluacion", page("evaluacion/" + id), "img_evaluacion", page("evaluacion.png"),
                "texto_evaluacion", clases.size() + " clases, " + verdes + " de " + total + " valoraciones en verde",
                "vehiculos", strings(db.getAsJsonObject("vehiculos")), "examinadores", strings(db.getAsJsonObject("examinadores")),
                "tiposclases", tipos, "evaluacion", grupos, "progresion_clases", clases.isEmpty() ? "" : progresion,
                "estadisticas_evaluaciones", clases.isEmpty() ? "" : estadisticas, "horas_impartidas", horas.isEmpty() ? "" : horas);
    }

    // Class detail by class id, or by agenda event (its class, or a new one filled from the event)
    private Map<Object, Object> detalle(JsonObject t, Map<String, String> p, boolean porEvento) {
        JsonObject a = alumno(t, g(p, "idGrupo"));
        if (a == null)
            return refuse("Alumno no encontrado");
        JsonObject c;
        if (porEvento) {
            JsonObject ev = eventoDe(t, g(p, "idEvento"));
            if (ev == null)
                return refuse("El evento no existe");
            c = claseDe(ev);
            if (c == null) {
                c = new JsonObject();
                c.addProperty("tipo", s(ev, "tarifa"));
                c.addProperty("fecha", s(ev, "fecha"));
                c.addProperty("inicio", s(ev, "inicio"));
                c.addProperty("fin", s(ev, "fin"));
                c.addProperty("vehiculo", "0");
                c.addProperty("examinador", "0");
                c.add("evaluacion", new JsonArray());
            }
        } else {
            c = find("clases", "id", g(p, "idGrupoHorario"));
            if (c == null || !s(c, "idgrupo").equals(s(a, "idgrupo")))
                return refuse("La clase no existe");
        }
        Map<Object, Object> r = ficha(t, a, c);
        r.put("datosclase", map("tipo", s(c, "tipo"), "fecha", s(c, "fecha"), "inicio", s(c, "inicio"), "fin", s(c, "fin"),
                "vehiculo", s(c, "vehiculo"), "examinador", s(c, "examinador"), "km_inicio", s(c, "km_inicio"), "km_fin", s(c, "km_fin"),
                "notas", nz(c, "notas"), "ejercicio", nz(c, "ejercicio"), "track", hasTrack(c) ? page("track/" + s(c, "id")) : null,
                "firma_alumno", s(c, "firma_alumno").isEmpty() ? null : page("firma_alumno/" + s(c, "id")),
                "firma_profesor", s(c, "firma_profesor").isEmpty() ? null : page("firma_profesor/" + s(c, "id"))));
        r.put("editable", editable(c) ? "1" : "0");
        return r;
    }

    private Map<Object, Object> guardarClase(JsonObject t, Map<String, String> p) {
        JsonObject a = alumno(t, g(p, "idgrupo"));
        if (a == null)
            return refuse("Alumno no encontrado");
        String[] h = horario(p);
        if (h == null)
            return refuse("Fecha u hora no válida");
        if (h[2].compareTo(h[1]) <= 0)
            return refuse("La hora de fin debe ser posterior a la de inicio");
        if (g(p, "tipo_clase").equals("0") || find("tarifas", "id", g(p, "tipo_clase")) == null)
            return refuse("Tipo de clase no válido");
        if (g(p, "tipo_vehiculo").equals("0") || !db.getAsJsonObject("vehiculos").has(g(p, "tipo_vehiculo")))
            return refuse("Vehículo no válido");
        JsonObject ev = null;
        if (!g(p, "idAgendaHorario").isEmpty() && !g(p, "idAgendaHorario").equals("0")) {
            ev = eventoDe(t, g(p, "idAgendaHorario"));
            if (ev == null)
                return refuse("El evento no existe");
        }
        JsonObject c = null;
        if (!g(p, "idgrupohorario").isEmpty()) {
            c = find("clases", "id", g(p, "idgrupohorario"));
            if (c == null || !s(c, "idgrupo").equals(s(a, "idgrupo")))
                return refuse("La clase no existe");
        } else if (ev != null) {
            c = claseDe(ev);
        }
        if (c != null && !editable(c))
            return refuse("La clase ya no se puede modificar");
        if (c == null) {
            if (g(p, "firma_alumno").isEmpty() || g(p, "firma_profesor").isEmpty())
                return refuse("Faltan las firmas");
            c = new JsonObject();
            c.addProperty("id", nextId("clases", "id"));
            c.addProperty("evento", "0");
            c.add("evaluacion", new JsonArray());
            db.getAsJsonArray("clases").add(c);
        }
        c.addProperty("idgrupo", s(a, "idgrupo"));
        c.addProperty("profesor", s(t, "id"));
        c.addProperty("tipo", g(p, "tipo_clase"));
        c.addProperty("fecha", h[0]);
        c.addProperty("inicio", h[1]);
        c.addProperty("fin", h[2]);
        c.addProperty("vehiculo", g(p, "tipo_vehiculo"));
        c.addProperty("examinador", g(p, "examinador").isEmpty() ? "0" : g(p, "examinador"));
        for (String k : new String[]{"km_inicio", "km_fin", "notas", "ejercicio"})
            c.addProperty(k, g(p, k));
        // Empty signatures and tracks keep the ones saved before
        for (String k : new String[]{"firma_alumno", "firma_profesor", "track"}) {
            if (!g(p, k).isEmpty() && !g(p, k).equals("[]"))
                c.addProperty(k, g(p, k));
        }
        if (p.containsKey("evaluacion"))
            c.add("evaluacion", JsonParser.parseString(g(p, "evaluacion")));
        if (ev != null)
            c.addProperty("evento", s(ev, "id"));
        return map("error", "0", "mensaje", "Clase guardada correctamente");
    }

    // An agenda event; id "0" gives a new one
    private Map<Object, Object> evento(JsonObject t, String id) {
        JsonObject ev;
        if (id.isEmpty() || id.equals("0")) {
            LocalTime hora = LocalTime.now().withMinute(0).withSecond(0).withNano(0);
            ev = new JsonObject();
            ev.addProperty("id", "0");
            ev.addProperty("idgrupo", "0");
            ev.addProperty("tarifa", "0");
            ev.addProperty("fecha", LocalDate.now().toString());
            ev.addProperty("inicio", hora.format(HMS));
            ev.addProperty("fin", hora.plusHours(1).format(HMS));
            ev.addProperty("estado", db.getAsJsonObject("estados").keySet().iterator().next());
        } else {
            ev = eventoDe(t, id);
            if (ev == null)
                return refuse("El evento no existe");
        }
        JsonObject c = claseDe(ev);
        JsonObject a = find("alumnos", "idgrupo", s(ev, "idgrupo"));
        Map<Object, Object> grupos = new LinkedHashMap<>();
        grupos.put("0", map("IdGrupo", "0", "ValGrupo", "- Sin alumno -", "SelGrup", a == null ? "1" : "0"));
        for (JsonObject o : alumnos(t)) {
            grupos.put(s(o, "idgrupo"), map("IdGrupo", s(o, "idgrupo"), "ValGrupo", nombre(o),
                    "SelGrup", s(o, "idgrupo").equals(s(ev, "idgrupo")) ? "1" : "0"));
        }
        Map<Object, Object> estados = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("estados").entrySet()) {
            estados.put(e.getKey(), map("IdEstado", e.getKey(), "ValEstado", e.getValue().getAsString(),
                    "SelEstado", e.getKey().equals(s(ev, "estado")) ? "1" : "0"));
        }
        return map("error", "0", "IdAgendaHorario", s(ev, "id"), "IdAsignaturaTarifa", s(ev, "tarifa"), "Fecha", s(ev, "fecha"),
                "HoraInicio", s(ev, "inicio"), "HoraFin", s(ev, "fin"), "Observaciones", s(ev, "obs"),
                "Observaciones_alumno", s(ev, "obs_alumno"), "Observaciones_centro", s(ev, "obs_centro"),
                "IdClaseAsociada", c == null ? "0" : s(c, "id"), "PermitirRegistraClase", a != null && !s(ev, "id").equals("0") ? 1 : 0,
                "editable", c == null ? 1 : 0, "IdGrupo", grupos, "IdEstado", estados, "IdGrupoVal", s(ev, "idgrupo"),
                "nombre", a == null ? "" : s(a, "nombre"), "apellidos", a == null ? "" : s(a, "apellidos"),
                "movil", a == null ? "" : s(a, "movil"), "Fotografia", a == null ? "" : page("foto/" + s(a, "idgrupo")),
                "horas", a == null ? "0" : String.valueOf(clases(s(a, "idgrupo")).size()), "saldo", a == null ? "0.00" : money(saldo(a)));
    }

    private Map<Object, Object> guardarEvento(JsonObject t, Map<String, String> p) {
        JsonObject ev = null;
        if (!g(p, "IdAgendaHorario").isEmpty() && !g(p, "IdAgendaHorario").equals("0")) {
            ev = eventoDe(t, g(p, "IdAgendaHorario"));
            if (ev == null)
                return refuse("El evento no existe");
            // An event with its class registered only takes the teacher's observations
            if (claseDe(ev) != null) {
                ev.addProperty("obs", g(p, "Observaciones"));
                return map("error", "0", "mensaje", "Observaciones guardadas");
            }
        }
        String idgrupo = g(p, "idgrupo").isEmpty() ? "0" : g(p, "idgrupo");
        if (!idgrupo.equals("0") && alumno(t, idgrupo) == null)
            return refuse("Alumno no encontrado");
        String[] h = horario(p);
        if (h == null)
            return refuse("Fecha u hora no válida");
        if (h[2].compareTo(h[1]) <= 0)
            return refuse("La hora de fin debe ser posterior a la de inicio");
        if (find("tarifas", "id", g(p, "Idasignaturatarifa")) == null)
            return refuse("Tipo de clase no válido");
        if (!db.getAsJsonObject("estados").has(g(p, "Idestado")))
            return refuse("Estado no válido");
        if (ev == null) {
            ev = new JsonObject();
            ev.addProperty("id", nextId("eventos", "id"));
            ev.addProperty("profesor", s(t, "id"));
            ev.addProperty("obs_alumno", "");
            ev.addProperty("obs_centro", "");
            db.getAsJsonArray("eventos").add(ev);
        }
        ev.addProperty("idgrupo", idgrupo);
        ev.addProperty("tarifa", g(p, "Idasignaturatarifa"));
        ev.addProperty("fecha", h[0]);
        ev.addProperty("inicio", h[1]);
        ev.addProperty("fin", h[2]);
        ev.addProperty("estado", g(p, "Idestado"));
        ev.addProperty("obs", g(p, "Observaciones"));
        return map("error", "0", "mensaje", "Evento guardado");
    }

    private Map<Object, Object> guardarAlumno(JsonObject t, Map<String, String> p) {
        if (!s(t, "puede_crear_alumnos").equals("1"))
            return refuse("No puede crear alumnos");
        if (g(p, "nombre").isEmpty() || g(p, "dni").isEmpty())
            return refuse("Faltan el nombre o el DNI");
        if (find("alumnos", "dni", g(p, "dni")) != null)
            return refuse("Ya existe un alumno con ese DNI");
        JsonObject a = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().matches("token|dni_profesor|clave_profesor"))
                a.addProperty(e.getKey(), e.getValue());
        }
        int id = nextId("alumnos", "idgrupo");
        a.addProperty("idgrupo", id);
        a.addProperty("apellidos", (g(p, "apellido1") + " " + g(p, "apellido2")).trim());
        a.addProperty("pagado", 0);
        a.addProperty("tasa_examen", "0");
        a.addProperty("examen", "");
        a.add("matriculas", new JsonArray());
        db.getAsJsonArray("alumnos").add(a);
        return map("error", "0", "idalumno", String.valueOf(id));
    }

    private Map<Object, Object> guardarMatricula(Map<String, String> p) {
        JsonObject a = find("alumnos", "idgrupo", g(p, "idalumno"));
        if (a == null || find("profesores", "id", g(p, "idprofesor")) == null || !db.getAsJsonObject("permisos").has(g(p, "idpermiso"))
                || g(p, "idtarifaprofesor").equals("0") || find("tarifas", "id", g(p, "idtarifaprofesor")) == null)
            return refuse("Datos de matrícula no válidos");
        JsonObject m = new JsonObject();
        try {
            m.addProperty("inicio", LocalDate.of(Integer.parseInt(g(p, "anio_fecha_inicio")), Integer.parseInt(g(p, "mes_fecha_inicio")),
                    Integer.parseInt(g(p, "dia_fecha_inicio"))).toString());
        } catch (RuntimeException e) {
            return refuse("Fecha de inicio no válida");
        }
        m.addProperty("profesor", g(p, "idprofesor"));
        m.addProperty("permiso", g(p, "idpermiso"));
        m.addProperty("tarifa", g(p, "idtarifaprofesor"));
        for (String k : new String[]{"idcentro", "registrarlibro", "compartirtrack", "enviaremail"})
            m.addProperty(k, g(p, k));
        a.getAsJsonArray("matriculas").add(m);
        return map("error", "0", "mensaje", "Matrícula guardada");
    }

    // Pages and images

    private void page(HttpExchange ex, String path) throws IOException {
        String[] part = path.split("/", 2);
        String id = part.length > 1 ? part[1] : "";
        Map<String, String> q = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) {
            for (String kv : ex.getRequestURI().getRawQuery().split("&"))
                q.put(URLDecoder.decode(kv.split("=", 2)[0], "UTF-8"), URLDecoder.decode(kv.contains("=") ? kv.split("=", 2)[1] : "", "UTF-8"));
        }
        String image = null;
        if (part[0].equals("foto")) {
            JsonObject a = find("alumnos", "idgrupo", id);
            image = a == null ? null : s(a, "fotografia").isEmpty() ? s(db, "imagen") : s(a, "fotografia");
        } else if (part[0].equals("firma_alumno") || part[0].equals("firma_profesor")) {
            JsonObject c = find("clases", "id", id);
            image = c == null || s(c, part[0]).isEmpty() ? null : s(c, part[0]);
        } else if (part[0].equals("evaluacion.png")) {
            image = s(db, "imagen");
        }
        if (image != null) {
            byte[] bytes = Base64.getMimeDecoder().decode(image);
            send(ex, 200, bytes.length > 0 && bytes[0] == (byte) 0xFF ? "image/jpeg" : "image/png", bytes);
            return;
        }
        if (part[0].matches("foto|firma_alumno|firma_profesor")) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        // Lines of the page: the agenda ones call the app's JavaScript interface "Apps"
        List<String> lines = new ArrayList<>();
        JsonObject t = find("profesores", "id", g(q, "profesor"));
        if (part[0].equals("track")) {
            JsonObject c = find("clases", "id", id);
            if (c != null && hasTrack(c)) {
                for (JsonElement e : JsonParser.parseString(s(c, "track")).getAsJsonArray())
                    lines.add(escape(e.toString()));
            }
        } else if (part[0].equals("mapa") || part[0].equals("evaluacion") || part[0].equals("alumno")) {
            JsonObject a = find("alumnos", "idgrupo", part[0].equals("alumno") ? g(q, "idgrupo") : id);
            if (a != null) {
                lines.add(escape(nombre(a)));
                for (JsonObject c : clases(s(a, "idgrupo")))
                    lines.add(escape(s(c, "fecha") + " " + s(c, "inicio")) + (hasTrack(c) ? " <a href=\"" + page("track/" + s(c, "id")) + "\">Track</a>" : ""));
            }
        } else if (t != null && part[0].startsWith("agenda")) {
            if (part[0].equals("agenda"))
                lines.add("<a href=\"javascript:Apps.CreateClass('" + LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 10:00:00')\">Nueva clase</a>");
            for (JsonElement e : db.getAsJsonArray("eventos")) {
                JsonObject ev = e.getAsJsonObject();
                JsonObject a = find("alumnos", "idgrupo", s(ev, "idgrupo"));
                if (s(ev, "profesor").equals(s(t, "id")) && (part[0].equals("agenda") || claseDe(ev) == null && pasado(ev)))
                    lines.add("<a href=\"javascript:Apps.EditClass('" + s(ev, "id") + "')\">" + escape(s(ev, "fecha") + " " + s(ev, "inicio")
                            + " " + (a == null ? "" : nombre(a))) + "</a>");
            }
        } else if (t != null && part[0].equals("clases")) {
            for (JsonElement e : db.getAsJsonArray("clases")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject a = find("alumnos", "idgrupo", s(c, "idgrupo"));
                if (s(c, "profesor").equals(s(t, "id")))
                    lines.add("<a href=\"javascript:Apps.openClassDetail('" + s(c, "id") + "','" + s(c, "idgrupo") + "','"
                            + escape(nombre(a).replace("'", "\\'")) + "')\">" + escape(s(c, "fecha") + " " + s(c, "inicio") + " " + nombre(a)) + "</a>");
            }
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(part[0]))
                .append("</title></head><body><h1>").append(escape(part[0])).append("</h1><ul>");
        for (String line : lines)
            html.append("<li>").append(line).append("</li>");
        send(ex, 200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }

    // State

    private JsonObject account(String list, String dni, String clave) {
        for (JsonElement e : db.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "clave").isEmpty() && s(o, "dni").equalsIgnoreCase(dni) && s(o, "clave").equals(clave))
                return o;
        }
        return null;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : db.getAsJsonArray(list)) {
            if (s(e.getAsJsonObject(), key).equals(value))
                return e.getAsJsonObject();
        }
        return null;
    }

    private int nextId(String list, String key) {
        int max = 0;
        for (JsonElement e : db.getAsJsonArray(list))
            max = Math.max(max, Integer.parseInt(s(e.getAsJsonObject(), key)));
        return max + 1;
    }

    // The teacher's students: those enrolled with the teacher
    private List<JsonObject> alumnos(JsonObject t) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("alumnos")) {
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("matriculas")) {
                if (s(m.getAsJsonObject(), "profesor").equals(s(t, "id"))) {
                    r.add(e.getAsJsonObject());
                    break;
                }
            }
        }
        return r;
    }

    private JsonObject alumno(JsonObject t, String idgrupo) {
        for (JsonObject a : alumnos(t)) {
            if (s(a, "idgrupo").equals(idgrupo))
                return a;
        }
        return null;
    }

    // A student's classes in date order
    private List<JsonObject> clases(String idgrupo) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("clases")) {
            if (s(e.getAsJsonObject(), "idgrupo").equals(idgrupo))
                r.add(e.getAsJsonObject());
        }
        r.sort(Comparator.comparing(c -> s(c, "fecha") + s(c, "inicio")));
        return r;
    }

    private JsonObject eventoDe(JsonObject t, String id) {
        JsonObject ev = find("eventos", "id", id);
        return ev != null && s(ev, "profesor").equals(s(t, "id")) ? ev : null;
    }

    // The class registered for an event
    private JsonObject claseDe(JsonObject ev) {
        return s(ev, "id").equals("0") ? null : find("clases", "evento", s(ev, "id"));
    }

    private int unconfirmed(JsonObject t) {
        int n = 0;
        for (JsonElement e : db.getAsJsonArray("eventos")) {
            JsonObject ev = e.getAsJsonObject();
            if (s(ev, "profesor").equals(s(t, "id")) && claseDe(ev) == null && pasado(ev))
                n++;
        }
        return n;
    }

    private static boolean pasado(JsonObject ev) {
        return LocalDateTime.of(LocalDate.parse(s(ev, "fecha")), LocalTime.parse(s(ev, "fin"))).isBefore(LocalDateTime.now());
    }

    // Classes of the last 30 days can still be changed
    private static boolean editable(JsonObject c) {
        return !LocalDate.parse(s(c, "fecha")).isBefore(LocalDate.now().minusDays(30));
    }

    private double saldo(JsonObject a) {
        double saldo = num(a, "pagado");
        for (JsonObject c : clases(s(a, "idgrupo")))
            saldo -= num(find("tarifas", "id", s(c, "tipo")), "precio");
        return saldo;
    }

    private List<JsonObject> fallos(JsonObject clase, String pregunta) {
        List<JsonObject> r = new ArrayList<>();
        if (clase != null) {
            for (JsonElement e : clase.getAsJsonArray("evaluacion")) {
                if (s(e.getAsJsonObject(), "id_pregunta").equals(pregunta)) {
                    for (JsonElement f : e.getAsJsonObject().getAsJsonArray("fallos"))
                        r.add(f.getAsJsonObject());
                }
            }
        }
        return r;
    }

    private boolean centro(Map<String, String> p) {
        return !g(p, "idcentro").equals("0") && db.getAsJsonObject("centros").has(g(p, "idcentro"));
    }

    private String page(String path) {
        return base + "/page/" + path;
    }

    // Values

    private static String s(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    // null for an empty value (sent as nil)
    private static String nz(JsonObject o, String key) {
        return s(o, key).isEmpty() ? null : s(o, key);
    }

    private static double num(JsonObject o, String key) {
        return s(o, key).isEmpty() ? 0 : Double.parseDouble(s(o, key));
    }

    private static String g(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static String nombre(JsonObject o) {
        return (s(o, "nombre") + " " + s(o, "apellidos")).trim();
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static LocalDate date(String text) {
        return LocalDate.parse(text.replace('/', '-'));
    }

    // {date, start, end} as yyyy-MM-dd and HH:mm:ss, or null when one does not parse
    private static String[] horario(Map<String, String> p) {
        try {
            return new String[]{date(g(p, "fecha")).toString(), LocalTime.parse(g(p, "hora_inicio")).format(HMS),
                    LocalTime.parse(g(p, "hora_fin")).format(HMS)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean hasTrack(JsonObject c) {
        return !s(c, "track").isEmpty() && !s(c, "track").equals("[]");
    }

    private static Map<Object, Object> strings(JsonObject o) {
        Map<Object, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            r.put(e.getKey(), e.getValue().getAsString());
        return r;
    }

    // Maps whose keys go out as xsd:int
    private static Map<Object, Object> ids(JsonObject o) {
        Map<Object, Object> r = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            r.put(Integer.valueOf(e.getKey()), e.getValue().getAsString());
        return r;
    }

    // An empty map would reach the app as "", so it is left out
    private static Map<Object, Object> lista(String key, Map<Object, Object> items) {
        Map<Object, Object> r = map("error", "0");
        if (!items.isEmpty())
            r.put(key, items);
        return r;
    }

    private static Map<Object, Object> refuse(String message) {
        return map("error", "1", "mensaje", message);
    }

    private static Map<Object, Object> map(Object... keysAndValues) {
        Map<Object, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            r.put(keysAndValues[i], keysAndValues[i + 1]);
        return r;
    }

    // XML

    private static void value(StringBuilder x, String tag, Object v) {
        x.append('<').append(tag);
        if (v == null) {
            x.append(" xsi:nil=\"true\"/>");
            return;
        }
        if (v instanceof Map) {
            x.append(" xsi:type=\"ns2:Map\">");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                x.append("<item>");
                value(x, "key", e.getKey());
                value(x, "value", e.getValue());
                x.append("</item>");
            }
        } else if (v instanceof List) {
            x.append(" xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:anyType[").append(((List<?>) v).size()).append("]\">");
            for (Object item : (List<?>) v)
                value(x, "item", item);
        } else {
            x.append(v instanceof Integer ? " xsi:type=\"xsd:int\">" : " xsi:type=\"xsd:string\">").append(escape(v.toString()));
        }
        x.append("</").append(tag).append('>');
    }

    private static List<Element> children(Element parent) {
        List<Element> r = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element)
                r.add((Element) n);
        }
        return r;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The server closes a "Connection: close" request's connection; saying so keeps the client from reusing it
        if ("close".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Connection")))
            ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
