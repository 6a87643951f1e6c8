/*
 * Holds the app's web addresses, request names, response tags and JSON request templates as public
 * static strings. Each query template carries the API level and is filled with String.format-style
 * %s arguments.
 */
package com.zalveria.mytonic.utils;

public class Constants {

    /**
     * The only final field here; every other public field is a non-final static that any code can
     * reassign at run time.
     */
    public final static String SENDER_ID = "YOUR_SENDER_ID";
    public static String DOMAINOPENCIAO = "https://ws.fitclub.example/ws/";
    /**
     * The three URLs below are concatenated from this value once, when the class is initialized,
     * so assigning a new value to this field later leaves them unchanged.
     */
    public static String DOMAINPAYPALWEBAPP = "https://app.fitclub.example/";
    /* Gestione Video openciao */
    public static String DOMAINVIDEOVIMEO = DOMAINPAYPALWEBAPP + "vimeo.php?idv=";
    /* Gestione pagamenti paypal app */
    public static String URLPAYPALPAY = DOMAINPAYPALWEBAPP + "pagamentoAPP.php";
    /* Gestione controllo qrcode */
    public static String URLQRCODE = DOMAINPAYPALWEBAPP + "qrcodeApp.php";

    public static String URL_LOGIN = "login";
    public static String URL_GETDATA = "aggiornaprofilo";
    public static String URL_GETCORSI = "elencocorsi";
    public static String URL_GETCORSI_SVOLTI = "elencoattivitaeffettuate";
    public static String URL_ELIMINA_CREDITI = "eliminacrediti";
    public static String URL_INVIA_CORSO = "comunicacorsi";
    public static String URL_GETSTORICOFORMA = "storicosdf";
    public static String URL_GETALLEGATI = "scarica";
    public static String URL_PLANNING = "scaricaplanning";
    public static String URL_MODPAY = "dettaglioattivita";

    public static String URL_GETCORSI_PRENOT = "elencoplanning";
    public static String URL_GETCORSI_PRENOT_PINK = "elencoplanningpink";
    public static String URL_GETCORSI_PRENOTATI = "elencoattivitaprenotate";
    public static String URL_GETCREDITO = "creditoresiduo";

    public static String TAG_GETRICARICHE = "elencotagli";
    public static String TAG_ACQUISTA_RICARICA = "acquistaricarica";
    public static String TAG_GETSTORICO_RICARICA = "elencoricarichesocio";
    public static String TAG_ACQUISTA_PRENOTAZIONE = "prenotaattivita";

    public static String URL_GETELENCOVIDEOVIMEO = "video";
    public static String URL_GETELENCOVIDEOREPLAYVIMEO = "replay";

    public static String URL_INVIA_MESSAGGIO = "messaggio";
    public static String URL_ELENCO_SETUP = "elencosetup";
    public static String URL_INVIA_PREN_LIFESETUP = "prenotasetup";
    public static String URL_STORICO_SETUP = "storicosetup";

    public static String URL_CREDENZIALI = "credenziali";

    public static String URL_QRCODE = "qrcode";

    public static String TAG_PROFILO = "profilo";
    public static String TAG_FORMA = "forma";
    public static String TAG_DISTINTIVO = "distintivo";
    public static String TAG_ALLENAMENTO = "allenamento";
    public static String TAG_AVATAR = "avatar";
    public static String TAG_DOCUMENTI = "documenti";
    public static String TAG_STORICOFORMA = "storico";
    public static String TAG_FILTRI = "opzioni";
    public static String TAG_CORSI_E = "elenco_corsi";
    public static String TAG_CORSI_S = "corsi_svolti";
    public static String TAG_CORSI_PRE = "planning";
    public static String TAG_CORSI_PRENOTATI = "prenotazioni";
    public static String TAG_CREDITO = "credito";
    public static String TAG_TAGLI = "tagli";
    public static String TAG_RICARICHE = "ricariche";
    public static String TAG_VIDEO = "video";
    public static String TAG_MODPAY = "modi";
    public static String TAG_BTNPARTECIPA = "riferimento";

    /**
     * Folded into each template below during class initialization, so every template ends with
     * "api":6, and changing this field afterwards does not alter them.
     */
    private static int API = 6;
    /**
     * Takes five %s arguments in the order of the keys. Quoted placeholders get quotes around the
     * inserted value, and keys such as user are written without quotes.
     */
    public static String TAG_QUERY_LOGIN = "{user:\"%s\",password:\"%s\",dispositivo:\"%s\",\"codice dispositivo\":\"%s\",\"nuova password\":\"%s\",\"api\":" + API + "}";
    /**
     * Two arguments, user then token; the templates for elenco corsi, planning, credito,
     * prenotati, tagli and setup have exactly this same text.
     */
    public static String TAG_QUERY_DATA = "{user:\"%s\",token:\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_ELENCO_CORSI = "{user:\"%s\",token:\"%s\",\"api\":" + API + "}";
    /**
     * corso:%s has no quotes, so the argument is inserted as is and must already be a JSON value;
     * for example, 42 gives corso:42.
     */
    public static String TAG_QUERY_INVIA_CORSO = "{user:\"%s\",token:\"%s\",corso:%s,data:\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_ELIMINA_CREDITI = "{user:\"%s\",token:\"%s\",corso:%s,\"api\":" + API + "}";
    public static String TAG_QUERY_DOCUMENTI = "{allegato:\"%s\",user:\"%s\",token:\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_PLANNING = "{user:\"%s\",token:\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_GET_CREDITO = "{user:\"%s\",token:\"%s\",\"api\":" + API + "}";
    /**
     * Three arguments: user, token and filtro.
     */
    public static String TAG_QUERY_ELENCO_PRENOT = "{user:\"%s\",token:\"%s\",filtro:\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_ELENCO_PRENOTATI = "{user:\"%s\",token:\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_VIDEO_APERTO = "{user:\"%s\",token:\"%s\",\"id\":\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_ELENCO_TAGLI = "{user:\"%s\",token:\"%s\",\"api\":" + API + "}";
    /**
     * Five arguments in key order: user, token, transazione, taglio, data.
     */
    public static String TAG_QUERY_ACQUISTO_RICARICHE = "{user:\"%s\",token:\"%s\",transazione:\"%s\",taglio:\"%s\",data:\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_MODPAY = "{user:\"%s\",token:\"%s\",attivita:\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_ACQUISTO_PRENOTAZIONE = "{user:\"%s\",token:\"%s\",attivita:\"%s\",modo:\"%s\",\"api\":" + API + "}";
    /**
     * Four arguments: user, token, corpo, libro.
     */
    public static String TAG_QUERY_INVIA_MESSAGGIO = "{user:\"%s\",token:\"%s\",corpo:\"%s\",libro:\"%s\",\"api\":" + API + "}";
    /**
     * Same text as TAG_QUERY_LOGIN, so both take the same five arguments.
     */
    public static String TAG_QUERY_CHANGE_PASS = "{user:\"%s\",password:\"%s\",dispositivo:\"%s\",\"codice dispositivo\":\"%s\",\"nuova password\":\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_ELENCO_SETUP = "{user:\"%s\",token:\"%s\",\"api\":" + API + "}";
    public static String TAG_QUERY_PREN_LIFESETUP = "{user:\"%s\",token:\"%s\",value:\"%s\",\"api\":" + API + "}";
    /**
     * Three arguments: user, token and prenotazione.
     */
    public static String TAG_QUERY_GET_QRCODE = "{user:\"%s\",token:\"%s\",prenotazione:\"%s\",\"api\":" + API + "}";

    /**
     * These three templates each take a single argument, with no token.
     */
    public static String TAG_CREDENZIALI_USER = "{user:\"%s\",\"api\":" + API + "}";
    public static String TAG_CREDENZIALI_EMAIL = "{email:\"%s\",\"api\":" + API + "}";
    public static String TAG_CREDENZIALI_TOKEN = "{token:\"%s\",\"api\":" + API + "}";

    public static String CREDITO_INSUFFICIENTE = "Credito insufficiente";

    //Unità di misura
    public static String UNITA_MISURA = "stelle";
}
