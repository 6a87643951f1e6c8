// Stand-in for the fitness club's web service: the web app's pages (QR code, video, top-up payment, avatar) and the PDFs.
package clubservice;

import static clubservice.ClubService.find;
import static clubservice.ClubService.o;
import static clubservice.ClubService.s;

import clubservice.ClubService.Reply;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

class Pages {

    static final Logger FONTS = Logger.getLogger("org.apache.pdfbox.pdmodel.font");

    static {
        FONTS.setLevel(Level.SEVERE);
    }

    final ClubService c;

    Pages(ClubService c) {
        this.c = c;
    }

    Reply page(String path, Map<String, String> p) throws Exception {
        JsonObject u = c.auth(p.getOrDefault("user", ""), p.getOrDefault("token", ""));
        switch (path) {
            case "/qrcodeApp.php": {
                JsonObject b = u == null ? null : c.ws.prenotazione(u, p.getOrDefault("prenotazione", ""));
                if (b == null) return html(404, "Prenotazione non trovata", "<p>Accedi di nuovo dall'app e riprova.</p>");
                JsonObject a = c.ws.slot(b);
                return html(200, s(a, "attività"), "<p>" + esc(s(a, "data") + " alle " + s(a, "orario") + " - " + s(a, "club") + ", " + s(a, "sala"))
                        + "</p>" + qrSvg(s(b, "id") + ";" + s(u, "user")) + "<p>" + esc(s(b, "id")) + "</p>");
            }
            case "/vimeo.php": {
                String id = p.getOrDefault("idv", "");
                JsonObject v = id.isEmpty() ? null : find(c.db.getAsJsonArray("video"), "contentid", id);
                if (v == null) return html(404, "Video non disponibile", "");
                return html(200, s(v, "titolo"), "<iframe src=\"https://player.vimeo.com/video/" + esc(id)
                        + "\" width=\"100%\" height=\"360\" frameborder=\"0\" allow=\"autoplay; fullscreen\" allowfullscreen></iframe>");
            }
            case "/pagamentoAPP.php": {
                JsonObject t = find(c.db.getAsJsonArray("tagli"), "id", p.getOrDefault("code", ""));
                String indietro = "<p><a href=\"cancelAPP.php\">Torna all'app</a></p>";
                if (u == null) return html(403, "Sessione scaduta", "<p>Accedi di nuovo dall'app.</p>" + indietro);
                if (t == null) return html(404, "Ricarica non trovata", indietro);
                if (!ClubService.pagamentoRiuscito) {
                    return html(200, s(t, "nome"), "<p>" + esc(s(t, "labele") + " " + s(t, "valoreeconomico") + " €, " + s(t, "labelv") + " " + s(t, "valorericarica") + " stelle")
                            + "</p><p>Pagamento non riuscito: nessun addebito è stato effettuato.</p>" + indietro);
                }
                u.addProperty("stelle", u.get("stelle").getAsInt() + t.get("valorericarica").getAsInt());
                u.getAsJsonArray("ricariche").add(o("nome", s(t, "nome"), "importo", s(t, "valoreeconomico"), "data", LocalDate.now().format(ClubService.DATA)));
                return new Reply(303, "text/html; charset=utf-8", new byte[0], c.base + "confermaAPP.php");
            }
            case "/cancelAPP.php": return html(200, "Pagamento annullato", "<p>Nessun addebito è stato effettuato.</p>");
            case "/confermaAPP.php": return html(200, "Pagamento completato", "<p>La ricarica è stata aggiunta al tuo credito.</p>");
            default:
                JsonObject a = path.startsWith("/avatar/") && path.endsWith(".png") ? c.utente(path.substring(8, path.length() - 4)) : null;
                if (a == null) return html(404, "Pagina non trovata", "");
                return new Reply(200, "image/png", avatar(s(a, "avatar")), null);
        }
    }

    static Reply html(int code, String title, String body) {
        String page = "<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
                + esc(title) + "</title></head><body style=\"font-family:sans-serif;text-align:center\"><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String qrSvg(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        StringBuilder d = new StringBuilder();
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) d.append('M').append(x).append(',').append(y).append("h1v1h-1z");
            }
        }
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"240\" height=\"240\" viewBox=\"0 0 " + m.getWidth() + " " + m.getHeight()
                + "\" shape-rendering=\"crispEdges\"><rect width=\"100%\" height=\"100%\" fill=\"#fff\"/><path d=\"" + d + "\"/></svg>";
    }

    static byte[] avatar(String rgb) throws Exception {
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, 128, 128);
        g.setColor(Color.WHITE);
        g.fillOval(40, 20, 48, 48);
        g.fillOval(18, 76, 92, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] pdf(String title, List<String> righe) throws Exception {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            int i = 0;
            do {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.newLineAtOffset(50, 780);
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 16);
                    cs.showText(title);
                    cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 10);
                    cs.setLeading(17);
                    cs.newLine();
                    for (int n = 0; n < 40 && i < righe.size(); n++, i++) {
                        cs.newLine();
                        cs.showText(righe.get(i));
                    }
                    cs.endText();
                }
            } while (i < righe.size());
            doc.save(out);
            return out.toByteArray();
        }
    }
}
