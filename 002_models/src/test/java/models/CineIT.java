/*
 * Drives the admin and customer web apps end to end against a real MariaDB: arrancar loads the
 * schema, starts GreenMail and launches Payara Micro, and then the numbered tests run in order,
 * each relying on the rows, mails and pages left by earlier ones. Two static WebClients keep the
 * admin and customer sessions across tests, and the pagina field carries the customer's current
 * page from one test to the next. Helpers fill forms by element id, click, read texts, count rows
 * over JDBC and read caught mails and downloaded PDFs. A single test run on its own fails, since
 * none creates its own data.
 */
package models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlInput;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlSelect;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Both apps as a person uses them, as one ordered story on one database: one Payara Micro with both
 * wars (the jar and flags of start.sh, on another port), pages driven with JavaScript off, mails caught
 * by GreenMail.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class CineIT {

    private static final String ADMIN = "http://localhost:8181/AdminTFGCine/";
    private static final String CINE = "http://localhost:8181/TFGCine/";
    private static final String CORREO = "ana@cine.test";
    /**
     * Computed once per run as yyyy-MM-dd text, thirty days after today; HORAS appends the times
     * to it.
     */
    private static final String DIA = LocalDate.now().plusDays(30).toString();
    /**
     * Three films, the number the admin app takes in cartelera before refusing a fourth (order 6);
     * the order matches the list read back in order 7.
     */
    private static final List<String> PELICULAS = Arrays.asList("Alien", "Blade Runner (1982)", "Casablanca");
    /** The projection of each film: entrada() finds a projection by its date and time. */
    private static final List<String> HORAS = Arrays.asList(DIA + " 16:00", DIA + " 18:00", DIA + " 20:00");

    private static Process payara;
    private static GreenMail greenMail;
    /**
     * Two long-lived clients hold separate cookie sessions: admin stays logged into the admin app
     * and cliente into the customer app, while tests that need a clean session build their own
     * with cliente().
     */
    private static final WebClient admin = cliente();
    private static final WebClient cliente = cliente();
    /**
     * The customer's current page, handed from test to test from order 11 on, so each of those
     * tests starts where the previous one ended.
     */
    private static HtmlPage pagina;

    @BeforeAll
    static void arrancar() throws Exception {
        // The relative paths here and below assume the working directory is the 002_models module.
        String schema = new String(Files.readAllBytes(Paths.get("../db/schema.sql")), StandardCharsets.UTF_8);
        try (Connection c = conexion()) {
            // The whole script runs in one execute call, which the allowMultiQueries flag in
            // conexion permits.
            c.createStatement().execute(schema);
        }
        // Port 3025 with authentication off matches the mail.smtp properties passed to Payara, so
        // the apps' mails land here.
        greenMail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();
        File log = new File("target/payara-it.log");
        payara = new ProcessBuilder("java", "-Dmail.smtp.host=127.0.0.1", "-Dmail.smtp.port=3025",
                "-jar", "target/payara-micro.jar", "--nocluster", "--port", "8181",
                "--deploy", "../001_jpa/target/AdminTFGCine.war", "--deploy", "target/TFGCine.war")
                .redirectErrorStream(true).redirectOutput(log).start();
        // Polls the log once a second for up to 240 seconds until Payara prints " ready in "; if
        // the process dies first, the assertion fails and points at the log. A timeout alone fails
        // nothing here; the first test fails instead.
        for (int i = 0; i < 240 && !new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains(" ready in "); i++) {
            assertTrue(payara.isAlive(), "Payara Micro stopped, see " + log);
            Thread.sleep(1000);
        }
    }

    @AfterAll
    static void parar() throws Exception {
        // Waits at most 30 seconds for Payara to exit before stopping the mail server.
        payara.destroy();
        payara.waitFor(30, TimeUnit.SECONDS);
        greenMail.stop();
    }

    private static WebClient cliente() {
        WebClient c = new WebClient();
        // With JavaScript off, each click does a full form submit and returns the next page from
        // the server.
        c.getOptions().setJavaScriptEnabled(false);
        c.getOptions().setCssEnabled(false);
        return c;
    }

    private static Connection conexion() throws Exception {
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/tfgcine?allowMultiQueries=true", "tfgcine", "tfgcine");
    }

    private static int cuenta(String tabla) throws Exception {
        // tabla is pasted into the SQL, so callers can append joins or a WHERE clause, e.g.
        // "usuarios WHERE password IN (...)".
        try (Connection c = conexion(); ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + tabla)) {
            r.next();
            return r.getInt(1);
        }
    }

    /** Fills the inputs named by id, value after id; a select gets the option whose text holds the value. */
    private static HtmlPage rellenar(HtmlPage p, String... idValor) {
        // An odd argument count throws at idValor[i + 1], and a select with no matching option
        // throws NoSuchElementException from get().
        for (int i = 0; i < idValor.length; i += 2) {
            HtmlElement e = p.getHtmlElementById(idValor[i]);
            String valor = idValor[i + 1];
            if (e instanceof HtmlSelect) {
                HtmlSelect s = (HtmlSelect) e;
                // Matching by contains lets a short value such as "Alien" pick an option whose
                // text is longer.
                s.setSelectedAttribute(s.getOptions().stream().filter(o -> o.getText().contains(valor)).findFirst().get(), true);
            } else {
                ((HtmlInput) e).setValue(valor);
            }
        }
        return p;
    }

    @SuppressWarnings("unchecked")
    private static <P extends Page> P pulsar(HtmlPage p, String id) throws Exception {
        // The caller's target type decides P: an HtmlPage for navigation or a plain Page for a PDF
        // download; a mismatch fails with ClassCastException at the call site.
        return (P) p.getHtmlElementById(id).click();
    }

    private static String texto(HtmlPage p, String id) {
        return p.getHtmlElementById(id).asNormalizedText();
    }

    private static MimeMessage correo(String asunto, int recibidos) throws Exception {
        // recibidos is the total mail count expected so far, not a count per test, and the newest
        // mail is the one checked; so the counts follow the test order, e.g. 2 after registration
        // and 3 after the card payment.
        assertTrue(greenMail.waitForIncomingEmail(15000, recibidos));
        MimeMessage m = greenMail.getReceivedMessages()[recibidos - 1];
        assertEquals(asunto, m.getSubject());
        return m;
    }

    private static String pdf(Page descarga) throws Exception {
        assertEquals("application/pdf", descarga.getWebResponse().getContentType());
        // Reads the text of page 1 of the PDF only.
        return PdfTextExtractor.getTextFromPage(new PdfReader(descarga.getWebResponse().getContentAsStream()), 1);
    }

    private static HtmlPage registrar(String nombre, String correo, String password, String password2) throws Exception {
        // Every registration starts from the customer app's home page through its registro button,
        // with a fixed surname and phone.
        HtmlPage registro = pulsar(cliente.getPage(CINE), "registro");
        rellenar(registro, "registro:nombre", nombre, "registro:apellidos", "Pérez", "registro:correo", correo,
                "registro:telefono", "600111222", "registro:password", password, "registro:password2", password2);
        return pulsar(registro, "registro:registrar");
    }

    private static HtmlPage entrar(WebClient c, String url, String correo, String password) throws Exception {
        HtmlPage login = c.getPage(url);
        rellenar(login, "login:correo", correo, "login:password", password);
        return pulsar(login, "login:entrar");
    }

    private static HtmlPage principal() throws Exception {
        return admin.getPage(ADMIN + "principal.xhtml");
    }

    @Test
    @Order(1)
    void registersAdminAndCustomerWithMail() throws Exception {
        // A successful registration returns to the login page; this first user, mail "admin" and
        // password "admin", is the one the admin app later accepts, while Ana's account is refused
        // there (order 4).
        assertNotNull(registrar("Admin", "admin", "admin", "admin").getElementById("login"));
        assertNotNull(registrar("Ana", CORREO, "clave", "clave").getElementById("login"));
        assertEquals(2, cuenta("usuarios"));
        // Neither typed password is stored as plain text.
        assertEquals(0, cuenta("usuarios WHERE password IN ('admin', 'clave')"));
        // Two registrations give two mails, and Ana's is the second.
        MimeMessage m = correo("Registro completado correctamente:", 2);
        assertEquals(CORREO, m.getAllRecipients()[0].toString());
    }

    @Test
    @Order(2)
    void registrationErrorsEndOnErrorPage() throws Exception {
        // Each failure shows an alert and stores no user, so the count stays at 2 and no mail is
        // sent; the next mail counted is the third.
        assertTrue(texto(registrar("", "luis@cine.test", "c", "c"), "alerta").contains("rellene todos los campos"));
        assertTrue(texto(registrar("Ana", CORREO, "c", "c"), "alerta").contains("correo ya existente"));
        assertTrue(texto(registrar("Luis", "luis@cine.test", "c", "d"), "alerta").contains("la contraseña no coincide"));
        assertEquals(2, cuenta("usuarios"));
    }

    @Test
    @Order(3)
    void adminLogsIn() throws Exception {
        assertNotNull(entrar(admin, ADMIN, "admin", "admin").getElementById("cartelera"));
    }

    @Test
    @Order(4)
    void adminWrongPasswordOrCustomerCannotLogIn() throws Exception {
        // A fresh client leaves the shared admin session from order 3 untouched.
        WebClient otro = cliente();
        assertEquals("Logeo de Administración erroneo", texto(entrar(otro, ADMIN, "admin", "mal"), "alerta"));
        assertEquals("Logeo de Administración erroneo", texto(entrar(otro, ADMIN, CORREO, "clave"), "alerta"));
    }

    @Test
    @Order(5)
    void adminAddsFilms() throws Exception {
        for (String nombre : PELICULAS) {
            HtmlPage p = rellenar(principal(), "pelicula:nombre", nombre, "pelicula:duracion", "117", "pelicula:estreno", "1979-05-25");
            assertTrue(texto(pulsar(p, "pelicula:anadir"), "cartelera").contains(nombre));
        }
        // Films added through the form land with en_cartelera 'SI' and the release date that was
        // typed.
        assertEquals(3, cuenta("peliculas WHERE en_cartelera = 'SI' AND estreno = '1979-05-25'"));
    }

    @Test
    @Order(6)
    void fourthFilmInCarteleraIsRefused() throws Exception {
        HtmlPage p = rellenar(principal(), "pelicula:nombre", "Vertigo", "pelicula:duracion", "128", "pelicula:estreno", "1958-05-09");
        assertEquals("Debe eliminar una película en proyección", texto(pulsar(p, "pelicula:anadir"), "alerta"));
        assertEquals(3, cuenta("peliculas"));
    }

    @Test
    @Order(7)
    void principalListsCarteleraRightAfterLogIn() throws Exception {
        String cartelera = texto(entrar(cliente(), ADMIN, "admin", "admin"), "cartelera");
        // The cartelera text lists one film per line, in the order the films were added.
        assertEquals(PELICULAS, Arrays.asList(cartelera.split("\n")));
    }

    @Test
    @Order(8)
    void adminAddsProjections() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Film i gets the time HORAS.get(i), e.g. Alien at DIA 16:00, so film and time stay
            // paired by index in the later assertions.
            HtmlPage p = rellenar(pulsar(principal(), "menu:proyeccion"), "proyeccion:pelicula", PELICULAS.get(i), "proyeccion:fechaHora", HORAS.get(i));
            assertNotNull(((HtmlPage) pulsar(p, "proyeccion:anadir")).getElementById("cartelera"));
        }
        // Expects Alien's projection in room 1 with 200 seats, values the form does not supply.
        assertEquals(1, cuenta("proyecciones JOIN peliculas USING (idpelicula) WHERE nombre = 'Alien' AND fecha_hora = '" + HORAS.get(0)
                + "' AND idsala = 1 AND num_asientos = 200"));
    }

    @Test
    @Order(9)
    void adminListsProjections() throws Exception {
        String proyecciones = texto(pulsar(principal(), "menu:verProyecciones"), "proyecciones");
        for (int i = 0; i < 3; i++) {
            assertTrue(proyecciones.contains(PELICULAS.get(i) + " " + HORAS.get(i)), proyecciones);
        }
    }

    @Test
    @Order(10)
    void customerWrongPasswordEndsOnErrorPage() throws Exception {
        assertEquals("Error en el login, usuario o contraseña no válidos", texto(entrar(cliente(), CINE, CORREO, "mal"), "alerta"));
    }

    @Test
    @Order(11)
    void customerLogsInAndSeesCarteleraAndProjections() throws Exception {
        pagina = entrar(cliente, CINE, CORREO, "clave");
        String cartelera = texto(pagina, "cartelera");
        for (int i = 0; i < 3; i++) {
            // The customer app shows times with seconds, so ":00" is appended, e.g. "Alien: DIA
            // 16:00:00".
            assertTrue(cartelera.contains(PELICULAS.get(i) + ": " + HORAS.get(i) + ":00"), cartelera);
        }
        // One option for each of the three projections.
        assertEquals(3, ((HtmlSelect) pagina.getHtmlElementById("compra:proyeccion")).getOptionSize());
    }

    @Test
    @Order(12)
    void customerWithoutTicketsIsTold() throws Exception {
        HtmlPage mias = pulsar(pagina, "compra:misEntradas");
        assertEquals("Este usuario no ha adquirido entradas", texto(mias, "alerta"));
        pagina = pulsar(mias, "historial:volver");
        assertNotNull(pagina.getElementById("compra"));
    }

    @Test
    @Order(13)
    void noTicketsGivesMessage() throws Exception {
        // Zero tickets is refused on the same page, so pagina stays on the selection form that
        // order 14 fills.
        pagina = pulsar(rellenar(pagina, "compra:entradas", "0"), "compra:comprar");
        assertTrue(texto(pagina, "compra:mensajes").contains("No ha seleccionado película o nº de entradas"));
    }

    @Test
    @Order(14)
    void choosesProjectionAndTickets() throws Exception {
        pagina = pulsar(rellenar(pagina, "compra:proyeccion", "Alien", "compra:entradas", "2"), "compra:comprar");
        // Two tickets cost 6 €, i.e. 3 € each, which order 18 confirms with one ticket at 3 €.
        assertEquals("Alien " + HORAS.get(0) + ": 2 entradas, 6 €", texto(pagina, "compra"));
    }

    @Test
    @Order(15)
    void emptyPaymentFieldGivesMessage() throws Exception {
        // A card without CVC and PayPal without a password are both refused; p is dropped, so
        // order 16 starts again from the unchanged pagina, and no ticket row is written.
        HtmlPage p = pulsar(rellenar(pagina, "tarjeta:titular", "Ana", "tarjeta:numero", "4111", "tarjeta:mes", "12", "tarjeta:anyo", "30"), "tarjeta:pagar");
        assertTrue(texto(p, "mensajes").contains("Datos incorrectos o vacios"));
        p = pulsar(rellenar(p, "paypal:correo", CORREO), "paypal:pagar");
        assertTrue(texto(p, "mensajes").contains("Datos incorrectos o vacios"));
        assertEquals(0, cuenta("entradas"));
    }

    @Test
    @Order(16)
    void paysByCard() throws Exception {
        pagina = pulsar(rellenar(pagina, "tarjeta:titular", "Ana", "tarjeta:numero", "4111", "tarjeta:mes", "12",
                "tarjeta:anyo", "30", "tarjeta:cvc", "123"), "tarjeta:pagar");
        assertEquals("Alien " + HORAS.get(0) + ": 2 entradas, 6 €", texto(pagina, "compra"));
        // The joins tie both rows to Ana and to Alien through the user, projection and film keys.
        assertEquals(2, cuenta("entradas JOIN usuarios USING (idusuario) JOIN proyecciones USING (idproyeccion) JOIN peliculas p USING (idpelicula)"
                + " WHERE correo = '" + CORREO + "' AND p.nombre = 'Alien'"));
        // QR images are served under codigos/<id>.png; the ids 1 and 2 hold because entradas was
        // still empty before this purchase.
        for (int id = 1; id <= 2; id++) {
            Page qr = cliente.getPage(CINE + "codigos/" + id + ".png");
            assertNotNull(ImageIO.read(qr.getWebResponse().getContentAsStream()));
        }
        // Third mail overall, after the two registration mails.
        MimeMessage m = correo("Entrada adquirida correctamente:", 3);
        assertEquals(CORREO, m.getAllRecipients()[0].toString());
    }

    @Test
    @Order(17)
    void downloadsPurchasePdf() throws Exception {
        String texto = pdf(pulsar(pagina, "descarga:pdf"));
        assertTrue(texto.contains("Usuario: " + CORREO) && texto.contains("Nº Entradas: 2"), texto);
    }

    @Test
    @Order(18)
    void paysByPaypal() throws Exception {
        // Goes back from the purchase summary to the selection form before buying again.
        pagina = pulsar(pagina, "volver");
        pagina = pulsar(rellenar(pagina, "compra:proyeccion", "Blade Runner", "compra:entradas", "1"), "compra:comprar");
        pagina = pulsar(rellenar(pagina, "paypal:correo", CORREO, "paypal:password", "clave"), "paypal:pagar");
        // PELICULAS.get(1) keeps the year, "Blade Runner (1982)", although the select was matched
        // on "Blade Runner" alone.
        assertEquals(PELICULAS.get(1) + " " + HORAS.get(1) + ": 1 entradas, 3 €", texto(pagina, "compra"));
        assertEquals(3, cuenta("entradas"));
        correo("Entrada adquirida correctamente:", 4);
    }

    @Test
    @Order(19)
    void listsTicketsAndGoesBack() throws Exception {
        // Loads seleccion.xhtml by URL instead of from pagina; the session still has Ana logged
        // in.
        HtmlPage mias = pulsar((HtmlPage) cliente.getPage(CINE + "seleccion.xhtml"), "compra:misEntradas");
        assertEquals("", texto(mias, "alerta"));
        // Three tickets in all: two for Alien and one for Blade Runner.
        assertEquals(3, ((HtmlSelect) mias.getHtmlElementById("historial:entrada")).getOptionSize());
        pagina = pulsar(mias, "historial:volver");
        assertNotNull(pagina.getElementById("compra"));
    }

    @Test
    @Order(20)
    void showsOneTicketQrAndPdf() throws Exception {
        HtmlPage mias = pulsar(pagina, "compra:misEntradas");
        // Picks the option whose text holds "IdEntrada: 3", the ticket paid with PayPal for Blade
        // Runner.
        HtmlPage entrada = pulsar(rellenar(mias, "historial:entrada", "IdEntrada: 3"), "historial:ver");
        assertTrue(texto(entrada, "resumen").startsWith("Blade Runner"), entrada.asXml());
        // The QR image path follows the ticket id.
        assertTrue(entrada.getHtmlElementById("qr").getAttribute("src").endsWith("/codigos/3.png"));
        String texto = pdf(pulsar(entrada, "descarga:pdf"));
        assertTrue(texto.contains("Usuario: " + CORREO) && texto.contains("Película/Horario: Blade Runner"), texto);
    }

    @Test
    @Order(21)
    void customerLogsOut() throws Exception {
        HtmlPage seleccion = cliente.getPage(CINE + "seleccion.xhtml");
        // Logging out returns to the login page; order 24 logs cliente in again.
        assertNotNull(((HtmlPage) pulsar(seleccion, "sesion:salir")).getElementById("login"));
    }

    @Test
    @Order(22)
    void adminDeletesProjectionWithItsTickets() throws Exception {
        // Deleting Alien's projection also removes its two tickets: projections go from 3 to 2 and
        // tickets from 3 to 1.
        HtmlPage p = rellenar(pulsar(principal(), "menu:eliminarProyeccion"), "eliminar:elegida", "Alien");
        assertNotNull(((HtmlPage) pulsar(p, "eliminar:eliminar")).getElementById("cartelera"));
        assertEquals(2, cuenta("proyecciones"));
        assertEquals(1, cuenta("entradas"));
    }

    @Test
    @Order(23)
    void adminDeletesFilmWithItsProjections() throws Exception {
        HtmlPage p = rellenar(pulsar(principal(), "menu:eliminarPelicula"), "eliminar:elegida", "Blade Runner");
        // Removing Blade Runner takes its projection and the last ticket with it, while Alien
        // stays in cartelera without a projection.
        assertEquals("Alien\nCasablanca", texto(pulsar(p, "eliminar:eliminar"), "cartelera"));
        assertEquals(1, cuenta("proyecciones"));
        assertEquals(0, cuenta("entradas"));
    }

    @Test
    @Order(24)
    void seleccionShowsFewerThanThreeFilms() throws Exception {
        String cartelera = texto(entrar(cliente, CINE, CORREO, "clave"), "cartelera");
        // The customer page still shows the one remaining projection, Casablanca at HORAS.get(2).
        assertTrue(cartelera.contains("Casablanca: " + HORAS.get(2)), cartelera);
    }

    @Test
    @Order(25)
    void adminLogsOut() throws Exception {
        // Last test, so the shared admin session ends here.
        assertNotNull(((HtmlPage) pulsar(principal(), "menu:salir")).getElementById("login"));
    }
}
