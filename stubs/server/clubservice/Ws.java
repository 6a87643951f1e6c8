// Stand-in for the fitness club's web service: the JSON endpoints under /ws/, working on ClubService.db.
package clubservice;

import static clubservice.ClubService.date;
import static clubservice.ClubService.err;
import static clubservice.ClubService.find;
import static clubservice.ClubService.o;
import static clubservice.ClubService.s;

import clubservice.ClubService.Reply;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Ws {

    final ClubService c;

    Ws(ClubService c) {
        this.c = c;
    }

    Reply call(String name, JsonObject q) throws Exception {
        if (name.equals("login")) return Reply.json(login(q));
        if (name.equals("credenziali")) return Reply.json(credenziali(q));
        JsonObject u = c.auth(s(q, "user"), s(q, "token"));
        if (u == null) return Reply.json(err(0, "Sessione scaduta: accedi di nuovo"));
        switch (name) {
            case "aggiornaprofilo": return Reply.json(profilo(u));
            case "elencocorsi": return Reply.json(o("valido", 1, "elenco_corsi", c.db.get("corsi")));
            case "elencoattivitaeffettuate": return Reply.json(o("valido", 1, "corsi_svolti", svolti(u)));
            case "comunicacorsi": return Reply.json(comunicaCorso(u, s(q, "corso"), s(q, "data")));
            case "eliminacrediti": return Reply.json(eliminaCrediti(u, s(q, "corso")));
            case "storicosdf": return Reply.json(o("valido", 1, "storico", u.get("storico")));
            case "scarica": return documento(u, s(q, "allegato"));
            case "scaricaplanning": return planningPdf(u);
            case "dettaglioattivita": return Reply.json(dettaglio(u, s(q, "attivita")));
            case "elencoplanning": return Reply.json(planning(false, s(q, "filtro")));
            case "elencoplanningpink": return Reply.json(planning(true, s(q, "filtro")));
            case "elencoattivitaprenotate": return Reply.json(prenotate(u));
            case "creditoresiduo": return Reply.json(o("valido", 1, "credito", o("label", "Credito residuo", "value", s(u, "stelle"))));
            case "elencotagli": return Reply.json(o("valido", 1, "tagli", c.db.get("tagli")));
            case "elencoricarichesocio": return Reply.json(o("valido", 1, "ricariche", u.get("ricariche")));
            case "prenotaattivita": return Reply.json(prenota(u, s(q, "attivita"), s(q, "modo")));
            case "replay": return Reply.json(q.has("id") ? videoAperto(u, s(q, "id")) : o("valido", 1, "video", c.db.get("video")));
            case "messaggio":
                c.db.getAsJsonArray("messaggi").add(o("user", s(u, "user"), "corpo", s(q, "corpo"), "libro", s(q, "libro"), "data", adesso()));
                return Reply.json(o("valido", 1));
            case "elencosetup": return Reply.json(elencoSetup());
            case "prenotasetup": return Reply.json(prenotaSetup(u, s(q, "value")));
            case "storicosetup": return Reply.json(storicoSetup(u));
            case "qrcode": {
                JsonObject b = prenotazione(u, s(q, "prenotazione"));
                return Reply.json(b == null || slot(b).get("web").getAsBoolean() ? err(1, "Prenotazione non trovata") : o("ok", 1));
            }
            default: return new Reply(404, Reply.JSON, ClubService.GSON.toJson(err(1, "Servizio sconosciuto")).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    JsonObject login(JsonObject q) {
        JsonObject u = c.utente(s(q, "user"));
        if (u == null || !s(u, "password").equals(s(q, "password"))) return err(1, "Username o password errati");
        u.addProperty("dispositivo", s(q, "dispositivo"));
        u.addProperty("codice dispositivo", s(q, "codice dispositivo"));
        String nuova = s(q, "nuova password");
        if (!nuova.isEmpty()) {
            u.addProperty("password", nuova);
            u.addProperty("cambioPassword", false);
            c.revoke(s(u, "user"));
        } else if (u.get("cambioPassword").getAsBoolean()) {
            return o("valido", 1, "necessario cambio password", 1);
        }
        return o("valido", 1, "necessario cambio password", 0, "token", c.newToken(s(u, "user")));
    }

    JsonObject credenziali(JsonObject q) {
        JsonObject reset = c.db.getAsJsonObject("reset");
        if (q.has("token")) {
            JsonObject u = c.utente(s(reset, s(q, "token")));
            if (u == null) return err(1, "Il link non è valido o è già stato usato");
            reset.remove(s(q, "token"));
            String temp = ClubService.hex(5);
            u.addProperty("password", temp);
            u.addProperty("cambioPassword", true);
            c.revoke(s(u, "user"));
            mail(u, "Password temporanea", "La tua password temporanea è " + temp + ". Al primo accesso ti sarà chiesto di cambiarla.");
            return o("valido", 1, "messaggio", "Password reimpostata: ti abbiamo inviato per e-mail una password temporanea");
        }
        JsonObject u = null;
        for (JsonElement e : c.db.getAsJsonArray("utenti")) {
            JsonObject x = e.getAsJsonObject();
            if (q.has("email") ? s(x, "email").equalsIgnoreCase(s(q, "email")) : s(x, "user").equals(s(q, "user"))) u = x;
        }
        if (u == null) return err(1, q.has("email") ? "Nessun socio con questo indirizzo e-mail" : "Utente non trovato");
        String t = ClubService.hex(16);
        reset.addProperty(t, s(u, "user"));
        mail(u, "Recupero password", "Per reimpostare la password apri " + c.base + "recupero?token=" + t);
        return o("valido", 1, "messaggio", "Ti abbiamo inviato una e-mail con il link per reimpostare la password");
    }

    void mail(JsonObject u, String oggetto, String testo) {
        c.db.getAsJsonArray("posta").add(o("a", s(u, "email"), "oggetto", oggetto, "testo", testo));
    }

    JsonObject profilo(JsonObject u) {
        JsonObject r = o("valido", 1, "profilo", u.get("profilo"), "forma", u.get("forma"), "distintivo", u.get("distintivo"),
                "opzioni", u.get("opzioni"),
                "avatar", arr(o("key", "avatar", "label", "Avatar", "value", c.base + "avatar/" + s(u, "user") + ".png")));
        if (u.has("allenamento")) r.add("allenamento", allenamento(u));
        JsonArray docs = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("documenti")) {
            JsonObject d = e.getAsJsonObject();
            docs.add(o("key", "doc" + s(d, "id"), "label", s(d, "label"), "value", s(d, "id")));
        }
        r.add("documenti", docs);
        return r;
    }

    JsonArray allenamento(JsonObject u) {
        JsonObject a = u.getAsJsonObject("allenamento");
        int acq = 0;
        for (JsonElement e : svolti(u)) acq += e.getAsJsonObject().get("crediti").getAsInt();
        int pros = a.get("lscmpros").getAsInt();
        LocalDate ult = date(s(a, "lsult")), next = null, today = LocalDate.now();
        for (JsonObject sl : setupDi(u)) {
            LocalDate d = date(s(sl, "data"));
            if (d.isBefore(today)) {
                if (d.isAfter(ult)) ult = d;
            } else if (next == null || d.isBefore(next)) {
                next = d;
            }
        }
        return arr(o("key", "lsult", "label", "Ultimo setup", "value", ult.format(ClubService.DATA)),
                o("key", "lspros", "label", "Prossimo setup", "value", next == null ? s(a, "lspros") : next.format(ClubService.DATA)),
                o("key", "lscmacq", "label", "CM acquisiti", "value", String.valueOf(acq)),
                o("key", "lscmpros", "label", "CM obiettivo", "value", String.valueOf(pros)),
                o("key", "lscmtoacq", "label", "CM da acquisire", "value", String.valueOf(Math.max(0, pros - acq))));
    }

    JsonArray svolti(JsonObject u) {
        JsonArray r = new JsonArray();
        for (JsonElement e : u.getAsJsonArray("corsi_svolti")) {
            JsonObject rec = e.getAsJsonObject(), corso = find(c.db.getAsJsonArray("corsi"), "id", s(rec, "corso"));
            r.add(o("id", s(rec, "id"), "nome", s(corso, "nome"), "crediti", s(corso, "crediti"), "data", s(rec, "data"), "colore", s(corso, "colore")));
        }
        return r;
    }

    JsonObject comunicaCorso(JsonObject u, String corso, String data) {
        if (find(c.db.getAsJsonArray("corsi"), "id", corso) == null) return err(1, "Corso non trovato");
        LocalDate d;
        try {
            d = LocalDate.parse(data.substring(0, 10));
        } catch (RuntimeException e) {
            return err(1, "Data non valida");
        }
        if (d.isAfter(LocalDate.now())) return err(1, "Non puoi registrare un corso in una data futura");
        u.getAsJsonArray("corsi_svolti").add(o("id", c.nextId(), "corso", corso, "data", d.format(ClubService.DATA)));
        return o("valido", 1);
    }

    JsonObject eliminaCrediti(JsonObject u, String id) {
        JsonObject rec = find(u.getAsJsonArray("corsi_svolti"), "id", id);
        if (rec == null) return err(1, "Corso registrato non trovato");
        u.getAsJsonArray("corsi_svolti").remove(rec);
        return o("valido", 1);
    }

    Reply documento(JsonObject u, String id) throws Exception {
        JsonObject d = find(u.getAsJsonArray("documenti"), "id", id);
        if (d == null) return Reply.json(err(1, "Documento non trovato"));
        List<String> righe = new ArrayList<>(List.of(nome(u), ""));
        for (JsonElement e : d.getAsJsonArray("righe")) righe.add(e.getAsString());
        return pdf(s(d, "label"), righe);
    }

    Reply planningPdf(JsonObject u) throws Exception {
        List<String> righe = new ArrayList<>();
        List<JsonObject> pren = prenotazioniDi(u);
        pren.sort(Comparator.comparing(b -> LocalDateTime.of(date(s(slot(b), "data")), java.time.LocalTime.parse(s(slot(b), "orario")))));
        for (JsonObject b : pren) {
            JsonObject p = slot(b);
            righe.add(s(p, "data") + " " + s(p, "orario") + "  " + s(p, "attività") + " (" + s(p, "durata") + " min) - "
                    + s(p, "club") + ", " + s(p, "sala") + ", " + s(p, "istruttore") + "  [" + s(b, "id") + "]");
        }
        if (righe.isEmpty()) return Reply.json(err(1, "Non hai attività prenotate"));
        righe.add(0, "");
        return pdf("Planning di " + nome(u), righe);
    }

    static Reply pdf(String title, List<String> righe) throws Exception {
        return new Reply(200, "application/pdf", Pages.pdf(title, righe), null);
    }

    JsonObject planning(boolean pink, String filtro) {
        JsonArray r = new JsonArray();
        for (JsonElement e : c.db.getAsJsonArray("planning")) {
            JsonObject p = e.getAsJsonObject();
            boolean web = p.get("web").getAsBoolean();
            if (p.get("pink").getAsBoolean() != pink || filtro.equals("club") && web || filtro.equals("web") && !web) continue;
            JsonObject x = p.deepCopy();
            for (String k : new String[] {"pink", "web", "link", "posti"}) x.remove(k);
            x.addProperty("a prenotazione", String.valueOf(chiusa(p) == null));
            x.addProperty("posti disponibili", String.valueOf(liberi(p)));
            x.addProperty("costo", s(p, "costo"));
            r.add(x);
        }
        return o("valido", 1, "planning", r);
    }

    int liberi(JsonObject p) {
        int n = p.get("posti").getAsInt();
        for (JsonElement b : c.db.getAsJsonArray("prenotazioni")) {
            if (s(b.getAsJsonObject(), "attivita").equals(s(p, "id"))) n--;
        }
        return n;
    }

    String chiusa(JsonObject p) {
        if (!p.get("a prenotazione").getAsBoolean()) return "Attività ad accesso libero: non serve prenotare";
        return liberi(p) <= 0 ? "Posti esauriti" : null;
    }

    JsonObject dettaglio(JsonObject u, String id) {
        JsonObject p = find(c.db.getAsJsonArray("planning"), "id", id);
        if (p == null) return err(1, "Attività non trovata");
        if (prenotazioneDi(u, id) != null) {
            return p.get("web").getAsBoolean() ? o("valido", 1, "riferimento", o("etichetta", "Partecipa", "url", s(p, "link")))
                    : err(1, "Sei già prenotato a questa attività");
        }
        if (chiusa(p) != null) return err(1, chiusa(p));
        JsonArray modi = arr(o("modo", 0, "nome", "Credito"));
        for (JsonElement e : u.getAsJsonArray("carnet")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("ingressi").getAsInt() > 0) modi.add(o("modo", k.get("modo"), "nome", s(k, "nome") + " (" + s(k, "ingressi") + " rimasti)"));
        }
        return o("valido", 1, "modi", modi);
    }

    JsonObject prenota(JsonObject u, String id, String modo) {
        JsonObject p = find(c.db.getAsJsonArray("planning"), "id", id);
        if (p == null) return err(1, "Attività non trovata");
        if (prenotazioneDi(u, id) != null) return err(1, "Sei già prenotato a questa attività");
        if (chiusa(p) != null) return err(1, chiusa(p));
        if (modo.equals("0")) {
            int stelle = u.get("stelle").getAsInt(), costo = p.get("costo").getAsInt();
            if (stelle < costo) return err(1, "Credito insufficiente: servono " + costo + " stelle, ne hai " + stelle);
            u.addProperty("stelle", stelle - costo);
        } else {
            JsonObject k = find(u.getAsJsonArray("carnet"), "modo", modo);
            if (k == null || k.get("ingressi").getAsInt() <= 0) return err(1, "Carnet esaurito o non valido");
            k.addProperty("ingressi", k.get("ingressi").getAsInt() - 1);
        }
        String b = String.format("B-%06d", Integer.parseInt(c.nextId()));
        c.db.getAsJsonArray("prenotazioni").add(o("id", b, "user", s(u, "user"), "attivita", id, "modo", modo));
        return o("valido", 1, "prenotazione", "Prenotazione " + b + ": " + s(p, "attività") + " del " + s(p, "data") + " alle " + s(p, "orario"));
    }

    JsonObject prenotate(JsonObject u) {
        JsonArray r = new JsonArray();
        for (JsonObject b : prenotazioniDi(u)) {
            JsonObject p = slot(b), x = o("id", s(b, "id"));
            for (String k : new String[] {"data", "orario", "attività", "categoria", "colore", "durata", "crediti slim", "crediti power", "sala", "istruttore", "costo"}) {
                x.addProperty(k, s(p, k));
            }
            x.add("web", p.get("web"));
            if (p.get("web").getAsBoolean()) x.add("riferimento", o("etichetta", "Partecipa", "url", s(p, "link")));
            r.add(x);
        }
        return o("valido", 1, "prenotazioni", r);
    }

    List<JsonObject> prenotazioniDi(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : c.db.getAsJsonArray("prenotazioni")) {
            if (s(e.getAsJsonObject(), "user").equals(s(u, "user"))) r.add(e.getAsJsonObject());
        }
        return r;
    }

    JsonObject prenotazioneDi(JsonObject u, String attivita) {
        for (JsonObject b : prenotazioniDi(u)) {
            if (s(b, "attivita").equals(attivita)) return b;
        }
        return null;
    }

    JsonObject prenotazione(JsonObject u, String id) {
        JsonObject b = find(c.db.getAsJsonArray("prenotazioni"), "id", id);
        return b != null && s(b, "user").equals(s(u, "user")) ? b : null;
    }

    JsonObject slot(JsonObject prenotazione) {
        return find(c.db.getAsJsonArray("planning"), "id", s(prenotazione, "attivita"));
    }

    JsonObject videoAperto(JsonObject u, String id) {
        if (find(c.db.getAsJsonArray("video"), "id", id) == null) return err(1, "Video non trovato");
        c.db.getAsJsonArray("visualizzazioni").add(o("user", s(u, "user"), "id", id, "data", adesso()));
        return o("valido", 1);
    }

    JsonObject elencoSetup() {
        JsonArray coach = new JsonArray();
        for (JsonElement e : c.db.getAsJsonArray("setup")) {
            JsonObject sl = e.getAsJsonObject(), lc = find(coach, "label", s(sl, "lifecoach"));
            if (lc == null) coach.add(lc = o("label", s(sl, "lifecoach"), "value", new JsonArray()));
            if (!s(sl, "user").isEmpty() || date(s(sl, "data")).isBefore(LocalDate.now())) continue;
            JsonObject giorno = find(lc.getAsJsonArray("value"), "label", s(sl, "data"));
            if (giorno == null) lc.getAsJsonArray("value").add(giorno = o("label", s(sl, "data"), "value", new JsonArray()));
            giorno.getAsJsonArray("value").add(o("label", s(sl, "orario"), "value", s(sl, "value"), "length", s(sl, "durata")));
        }
        return o("valido", 1, "auth", 1, "errore", "", "label", arr("Life coach", "Data", "Orario", "Durata"), "value", coach);
    }

    JsonObject prenotaSetup(JsonObject u, String value) {
        JsonObject sl = find(c.db.getAsJsonArray("setup"), "value", value);
        if (sl == null || !s(sl, "user").isEmpty() || date(s(sl, "data")).isBefore(LocalDate.now())) {
            return err(1, "Questo setup non è più disponibile");
        }
        sl.addProperty("user", s(u, "user"));
        return o("valido", 1, "auth", 1, "messaggio", "Setup prenotato con " + s(sl, "lifecoach") + " il " + s(sl, "data") + " alle " + s(sl, "orario"));
    }

    JsonObject storicoSetup(JsonObject u) {
        JsonArray r = new JsonArray();
        for (JsonObject sl : setupDi(u)) {
            r.add(o("data", o("label", "Data", "value", s(sl, "data") + " " + s(sl, "orario")),
                    "lifecoach", o("label", "Life coach", "value", s(sl, "lifecoach")),
                    "effettuato", o("label", "Effettuato", "value", date(s(sl, "data")).isBefore(LocalDate.now()) ? "1" : "0")));
        }
        return o("valido", 1, "auth", 1, "setup", r);
    }

    List<JsonObject> setupDi(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : c.db.getAsJsonArray("setup")) {
            if (s(e.getAsJsonObject(), "user").equals(s(u, "user"))) r.add(e.getAsJsonObject());
        }
        return r;
    }

    static String nome(JsonObject u) {
        return s(find(u.getAsJsonArray("profilo"), "key", "name"), "value");
    }

    static String adesso() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object i : items) a.add(i instanceof JsonElement ? (JsonElement) i : ClubService.GSON.toJsonTree(i));
        return a;
    }
}
