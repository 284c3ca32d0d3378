/*
 * Session-scoped JSF backing bean for a cinema's administration pages: it holds form values bound
 * from the views, loads films and screenings through injected EJB facades, and turns them into
 * label lists that the pages render. Each irPagina method reloads data, refills the shared
 * ProyeccionesPeliculas list and clears the pending choice. The eliminar methods and addProyeccion
 * then parse the chosen label's trailing " ID: n" to get the key, call the facade, and refresh
 * historial_peliculas_nombre through nombrePeliculaCartelera. Admin login runs validate before
 * storing the user in the HTTP session, and mandarCorreoEntrada mails a ticket summary built from
 * the entrada fields.
 */
package models;

import java.io.Serializable;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.ejb.EJB;
import javax.enterprise.context.SessionScoped;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.inject.Named;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpSession;

import jpa.entities.Entradas;
import jpa.entities.Peliculas;
import jpa.entities.Proyecciones;
import jpa.entities.Usuarios;
import jpa.session.EntradasFacade;
import jpa.session.PeliculasFacade;
import jpa.session.ProyeccionesFacade;
import jpa.session.UsuariosFacade;

@Named(value = "formulario")
@SessionScoped
public class Formulario implements Serializable {

    /**
     * E-mail typed on the login form; validate checks it, it is stored as the session "username",
     * and mandarCorreoEntrada also uses it as the recipient.
     */
    private String v_correo;
    private String login_usuario;
    private String login_contraseña;
    private String v_contraseña;
    private String nombrePelicula;
    private int duracionPelicula;
    /**
     * Date picked on the form; addPelicula keeps only its date part in fecha_estreno before
     * inserting.
     */
    private Date estrenoPelicula;
    private String fecha_estreno;
    /**
     * Date and time picked on the form; addProyeccion formats it into fecha_hora_proyeccion.
     */
    private Date FechaHora;
    private String fecha_hora_proyeccion;
    private String v_nombre_registro;
    private String v_apellidos_registro;
    private String v_correo_registro;
    private int v_telefono_registro;
    private String v_contraseña_registro;
    private String v_contraseña_registro2;

    /**
     * Holds the selected label "Name ID: n" until addProyeccion or eliminarPeliculas overwrites it
     * with just the id digits.
     */
    private String pelicula_elegida;
    /**
     * Holds the selected screening label; eliminarProyecciones replaces it with the id part after
     * "ID: ".
     */
    private String proyeccion_elegida;
    private String historial_elegido;
    private String horario_elegido;
    private String pelicula_entrada;
    private String horario_entrada;
    private int id_proyeccion;
    private int n_entradas;
    private String codigo_entrada;
    private int id_usuario;
    private int id_sala;
    private int id_entrada;
    private int precio;

    private List<String> PeliculasCarteleraNombre = new ArrayList<String>();
    private List<String> PeliculasCarteleraPortada = new ArrayList<String>();
    private List<String> PeliculasCarteleraHorarios = new ArrayList<String>();

    /**
     * One list reused by several pages; each irPagina method clears it and refills it in its own
     * label format, so its contents depend on which navigation method ran last.
     */
    private List<String> ProyeccionesPeliculas = new ArrayList<String>();

    /**
     * Names of films whose enCartelera is "SI" (any case), rebuilt by nombrePeliculaCartelera
     * after every insert or delete.
     */
    private List<String> historial_peliculas_nombre = new ArrayList<String>();

    private List<String> historial_proyecciones_nombre = new ArrayList<String>();

    /**
     * Facades are injected by the EJB container; each list beside them caches the last findAll
     * result for that entity.
     */
    @EJB
    private UsuariosFacade usuariosFacade;
    private List<Usuarios> usuarios;
    @EJB
    private PeliculasFacade peliculasFacade;
    private List<Peliculas> peliculas;
    @EJB
    private ProyeccionesFacade proyeccionesFacade;
    private List<Proyecciones> proyecciones;
    @EJB
    private EntradasFacade entradasFacade;
    private List<Entradas> entradas;

    public Date getFechaHora() {
        return FechaHora;
    }

    public void setFechaHora(Date FechaHora) {
        this.FechaHora = FechaHora;
    }

    public String getFecha_hora_proyeccion() {
        return fecha_hora_proyeccion;
    }

    public void setFecha_hora_proyeccion(String fecha_hora_proyeccion) {
        this.fecha_hora_proyeccion = fecha_hora_proyeccion;
    }

    public String getProyeccion_elegida() {
        return proyeccion_elegida;
    }

    public void setProyeccion_elegida(String proyeccion_elegida) {
        this.proyeccion_elegida = proyeccion_elegida;
    }

    public String getFecha_estreno() {
        return fecha_estreno;
    }

    public void setFecha_estreno(String fecha_estreno) {
        this.fecha_estreno = fecha_estreno;
    }

    public String getNombrePelicula() {
        return nombrePelicula;
    }

    public void setNombrePelicula(String nombrePelicula) {
        this.nombrePelicula = nombrePelicula;
    }

    public int getDuracionPelicula() {
        return duracionPelicula;
    }

    public void setDuracionPelicula(int duracionPelicula) {
        this.duracionPelicula = duracionPelicula;
    }

    public Date getEstrenoPelicula() {
        return estrenoPelicula;
    }

    public void setEstrenoPelicula(Date estrenoPelicula) {
        this.estrenoPelicula = estrenoPelicula;
    }

    public String getHistorial_elegido() {
        return historial_elegido;
    }

    public void setHistorial_elegido(String historial_elegido) {
        this.historial_elegido = historial_elegido;
    }

    public List<String> getHistorial_peliculas_nombre() {
        return historial_peliculas_nombre;
    }

    public void setHistorial_peliculas_nombre(List<String> historial_peliculas_nombre) {
        this.historial_peliculas_nombre = historial_peliculas_nombre;
    }

    public List<String> getHistorial_proyecciones_nombre() {
        return historial_proyecciones_nombre;
    }

    public void setHistorial_proyecciones_nombre(List<String> historial_proyecciones_nombre) {
        this.historial_proyecciones_nombre = historial_proyecciones_nombre;
    }

    public int getPrecio() {
        return precio;
    }

    public void setPrecio(int precio) {
        this.precio = precio;
    }

    public int getId_entrada() {
        return id_entrada;
    }

    public void setId_entrada(int id_entrada) {
        this.id_entrada = id_entrada;
    }

    public int getId_sala() {
        return id_sala;
    }

    public void setId_sala(int id_sala) {
        this.id_sala = id_sala;
    }

    public int getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(int id_usuario) {
        this.id_usuario = id_usuario;
    }

    public String getCodigo_entrada() {
        return codigo_entrada;
    }

    public void setCodigo_entrada(String codigo_entrada) {
        this.codigo_entrada = codigo_entrada;
    }

    public int getId_proyeccion() {
        return id_proyeccion;
    }

    public void setId_proyeccion(int id_proyeccion) {
        this.id_proyeccion = id_proyeccion;
    }

    public String getPelicula_entrada() {
        return pelicula_entrada;
    }

    public void setPelicula_entrada(String pelicula_entrada) {
        this.pelicula_entrada = pelicula_entrada;
    }

    public String getHorario_entrada() {
        return horario_entrada;
    }

    public void setHorario_entrada(String horario_entrada) {
        this.horario_entrada = horario_entrada;
    }

    public int getN_entradas() {
        return n_entradas;
    }

    public void setN_entradas(int n_entradas) {
        this.n_entradas = n_entradas;
    }

    public String getHorario_elegido() {
        return horario_elegido;
    }

    public void setHorario_elegido(String horario_elegido) {
        this.horario_elegido = horario_elegido;
    }

    public String getPelicula_elegida() {
        return pelicula_elegida;
    }

    public void setPelicula_elegida(String pelicula_elegida) {
        this.pelicula_elegida = pelicula_elegida;
    }

    public List<String> getProyeccionesPeliculas() {
        return ProyeccionesPeliculas;
    }

    public void setProyeccionesPeliculas(List<String> ProyeccionesPeliculas) {
        this.ProyeccionesPeliculas = ProyeccionesPeliculas;
    }

    public List<String> getPeliculasCarteleraHorarios() {
        return PeliculasCarteleraHorarios;
    }

    public void setPeliculasCarteleraHorarios(List<String> PeliculasCarteleraHorarios) {
        this.PeliculasCarteleraHorarios = PeliculasCarteleraHorarios;
    }

    public List<String> getPeliculasCarteleraPortada() {
        return PeliculasCarteleraPortada;
    }

    public void setPeliculasCarteleraPortada(List<String> PeliculasCarteleraPortada) {
        this.PeliculasCarteleraPortada = PeliculasCarteleraPortada;
    }

    public List<String> getPeliculasCarteleraNombre() {
        return PeliculasCarteleraNombre;
    }

    public void setPeliculasCarteleraNombre(List<String> PeliculasCarteleraNombre) {
        this.PeliculasCarteleraNombre = PeliculasCarteleraNombre;
    }
    /**
     * Message for the error view; set just before returning "paginaError" or "error".
     */
    private String alerta;

    public String getAlerta() {
        return alerta;
    }

    public void setAlerta(String alerta) {
        this.alerta = alerta;
    }

    public String getV_nombre_registro() {
        return v_nombre_registro;
    }

    public void setV_nombre_registro(String v_nombre_registro) {
        this.v_nombre_registro = v_nombre_registro;
    }

    public String getV_apellidos_registro() {
        return v_apellidos_registro;
    }

    public void setV_apellidos_registro(String v_apellidos_registro) {
        this.v_apellidos_registro = v_apellidos_registro;
    }

    public String getV_correo_registro() {
        return v_correo_registro;
    }

    public void setV_correo_registro(String v_correo_registro) {
        this.v_correo_registro = v_correo_registro;
    }

    public int getV_telefono_registro() {
        return v_telefono_registro;
    }

    public void setV_telefono_registro(int v_telefono_registro) {
        this.v_telefono_registro = v_telefono_registro;
    }

    public String getV_contraseña_registro() {
        return v_contraseña_registro;
    }

    public void setV_contraseña_registro(String v_contraseña_registro) {
        this.v_contraseña_registro = v_contraseña_registro;
    }

    public String getV_contraseña_registro2() {
        return v_contraseña_registro2;
    }

    public void setV_contraseña_registro2(String v_contraseña_registro2) {
        this.v_contraseña_registro2 = v_contraseña_registro2;
    }

    public String getV_contraseña() {
        return v_contraseña;
    }

    public void setV_contraseña(String v_contraseña) {
        this.v_contraseña = v_contraseña;
    }
    /**
     * These fields are static, so every instance of the bean in every session reads and writes the
     * same values through the static accessors.
     */
    private static int idusuario;

    private static String nombre;

    private static String apellidos;

    private static String correo;

    private static int telefono;

    private static String password;

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        Formulario.password = password;
    }

    public String getV_correo() {
        return v_correo;
    }

    public void setV_correo(String v_correo) {
        this.v_correo = v_correo;
    }

    public static int getIdusuario() {
        return idusuario;
    }

    public static void setIdusuario(int idusuario) {
        Formulario.idusuario = idusuario;
    }

    public static String getNombre() {
        return nombre;
    }

    public static void setNombre(String nombre) {
        Formulario.nombre = nombre;
    }

    public static String getApellidos() {
        return apellidos;
    }

    public static void setApellidos(String apellidos) {
        Formulario.apellidos = apellidos;
    }

    public static String getCorreo() {
        return correo;
    }

    public static void setCorreo(String correo) {
        Formulario.correo = correo;
    }

    public static int getTelefono() {
        return telefono;
    }

    public static void setTelefono(int telefono) {
        Formulario.telefono = telefono;
    }

    /**
     * Sends one plain-text message through Gmail's SMTP server from a fixed sender to v_correo,
     * describing the purchased ticket from pelicula_entrada, horario_entrada and n_entradas.
     */
    public void mandarCorreoEntrada() {

        String correoEnvia = "remitente@cine.example";
        String claveCorreo = "<SMTP_PASSWORD>";

        Properties properties = new Properties();
        // Port 587 with STARTTLS enabled and auth required: the connection is upgraded to TLS
        // before the login in transport.connect.
        properties.put("mail.smtp.host", "smtp.gmail.com");
        properties.put("mail.smtp.starttls.enable", "true");
        properties.put("mail.smtp.port", "587");
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.user", correoEnvia);
        properties.put("mail.password", claveCorreo);

        // No Authenticator is passed; the credentials are supplied explicitly to transport.connect
        // below.
        Session session = Session.getInstance(properties, null);

        try {
            MimeMessage mimeMessage = new MimeMessage(session);
            mimeMessage.setFrom(new InternetAddress(correoEnvia, "TFG Cine"));
            // InternetAddress parses v_correo here. A malformed address throws AddressException,
            // which the outer catch handles.
            InternetAddress[] internetAddresses = {new InternetAddress(v_correo)};
            mimeMessage.setRecipients(Message.RecipientType.TO, internetAddresses);
            mimeMessage.setSubject("Entrada adquirida correctamente:");

            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            // For example, with pelicula_entrada "Name", horario_entrada "20:30" and n_entradas 2,
            // the body reads "...película: Name a las 20:30. Nº entradas: 2".
            mimeBodyPart.setText("Se ha realizado la compra de la entrada de la película: "
                    + pelicula_entrada + " a las " + horario_entrada + ". Nº entradas: " + n_entradas);

            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(mimeBodyPart);

            mimeMessage.setContent(multipart);

            // try-with-resources closes the transport even when sendMessage throws.
            try (Transport transport = session.getTransport("smtp")) {
                transport.connect(correoEnvia, claveCorreo);
                transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
            }

        } catch (Exception ex) {
            // Any failure is only printed. The method still returns normally, so callers get no
            // sign that the mail was not sent.
            ex.printStackTrace();
        }
    }

    /**
     * Lists every screening as "Name yyyy-MM-dd HH:mm" for display. These labels carry no id, so
     * eliminarProyecciones cannot parse them.
     */
    public String irPaginaVerProyeccion() {

        proyecciones = proyeccionesFacade.findAll();
        ProyeccionesPeliculas.clear();
        proyeccion_elegida = "";

        for (int i = 0; i < proyecciones.size(); i++) {
            // The Date is moved into the server's default zone, and LocalDateTime.toString's "T"
            // separator is replaced by a space. toString omits seconds when they are zero, so the
            // length of the label varies.
            ProyeccionesPeliculas.add(proyecciones.get(i).getIdpelicula().getNombre() + " " + proyecciones.get(i).getFechaHora().toInstant().
                    atZone(ZoneId.systemDefault()).toLocalDateTime().toString().replace("T", " "));
        }

        return "verProyecciones";
    }

    /**
     * Builds the screening labels for the delete page, ending each one with " ID: " plus the key.
     * This is the format eliminarProyecciones parses.
     */
    public String irPaginaEProyeccion() {

        proyecciones = proyeccionesFacade.findAll();
        ProyeccionesPeliculas.clear();
        proyeccion_elegida = "";

        for (int i = 0; i < proyecciones.size(); i++) {
            ProyeccionesPeliculas.add(proyecciones.get(i).getIdpelicula().getNombre() + " "
                    + proyecciones.get(i).getFechaHora().toInstant().atZone(ZoneId.systemDefault())
                            .toLocalDateTime().toString().replace("T", " ")
                    + " ID: " + proyecciones.get(i).getIdproyeccion());
        }

        return "eliminarProyeccion";
    }

    /**
     * Deletes the screening selected from the labels built by irPaginaEProyeccion, then refreshes
     * the on-show names and returns to "principal".
     */
    public String eliminarProyecciones() {

        proyecciones = proyeccionesFacade.findAll();

        // For "Name <date time> ID: 12", split gives ["Name <date time> ", "12"]. A label without
        // "ID: " throws ArrayIndexOutOfBoundsException, and a non-numeric tail throws
        // NumberFormatException at parseInt.
        String[] partes = proyeccion_elegida.split("ID: ");
        proyeccion_elegida = partes[1];

        proyeccionesFacade.EliminarProyec(Integer.parseInt(proyeccion_elegida));

        // Refreshes the on-show film names so that "principal" reflects the deletion.
        nombrePeliculaCartelera();
        return "principal";
    }

    /**
     * Builds the labels for the film delete page as "Name ID: n", the form eliminarPeliculas
     * splits.
     */
    public String irPaginaEPelicula() {

        peliculas = peliculasFacade.findAll();
        ProyeccionesPeliculas.clear();
        pelicula_elegida = "";

        for (int i = 0; i < peliculas.size(); i++) {
            ProyeccionesPeliculas.add(peliculas.get(i).getNombre() + " ID: " + peliculas.get(i).getIdpelicula());
        }

        return "eliminarPelicula";
    }

    /**
     * Same parsing as eliminarProyecciones: the text after "ID: " becomes the film key passed to
     * EliminarPeli.
     */
    public String eliminarPeliculas() {

        peliculas = peliculasFacade.findAll();

        String[] partes = pelicula_elegida.split("ID: ");
        pelicula_elegida = partes[1];

        peliculasFacade.EliminarPeli(Integer.parseInt(pelicula_elegida));

        nombrePeliculaCartelera();
        return "principal";
    }

    /**
     * Counts films with enCartelera "SI" and refuses to add another when three or more are already
     * on show. For example, 3 on show leads to "paginaError", while 2 leads to the insert.
     */
    public String addPelicula() {

        peliculas = peliculasFacade.findAll();
        proyecciones = proyeccionesFacade.findAll();
        int peliculasEnCartelera = 0;

        for (int i = 0; i < peliculas.size(); i++) {
            if (peliculas.get(i).getEnCartelera().equalsIgnoreCase("SI")) {
                peliculasEnCartelera++;
            }
        }
        if (peliculasEnCartelera >= 3) {
            this.alerta = "Debe eliminar una película en proyección";
            return "paginaError";
        }
        // LocalDateTime.toString yields "yyyy-MM-ddTHH:mm...", and splitting on "T" keeps only the
        // "yyyy-MM-dd" part. A null estrenoPelicula throws NullPointerException here.
        String[] partes = estrenoPelicula.toInstant().atZone(ZoneId.systemDefault())
                .toLocalDateTime().toString().split("T");
        fecha_estreno = partes[0];

        // Every film added here is stored as on show ("SI").
        peliculasFacade.InsertarPelicula(nombrePelicula, duracionPelicula, fecha_estreno, "SI");
        nombrePeliculaCartelera();

        return "principal";
    }

    /**
     * Fills the film choices for the new-screening page as "Name ID: n"; addProyeccion relies on
     * this format.
     */
    public String irPaginaProyeccion() {

        peliculas = peliculasFacade.findAll();
        ProyeccionesPeliculas.clear();
        pelicula_elegida = "";

        for (int i = 0; i < peliculas.size(); i++) {
            ProyeccionesPeliculas.add(peliculas.get(i).getNombre() + " ID: " + peliculas.get(i).getIdpelicula());
        }

        return "insertarProyeccion";
    }

    /**
     * Adds a screening for the chosen film at FechaHora. The on-show limit is only checked when
     * the film has no existing screening while it is on show.
     */
    public String addProyeccion() throws InterruptedException {

        peliculas = peliculasFacade.findAll();
        proyecciones = proyeccionesFacade.findAll();
        int peliculasEnCartelera = 0;
        String[] partes = pelicula_elegida.split("ID: ");
        pelicula_elegida = partes[1];

        // Same formatting as the list labels: default zone, with "T" replaced by a space, giving
        // "yyyy-MM-dd HH:mm" (seconds appear only when non-zero).
        fecha_hora_proyeccion = FechaHora.toInstant().atZone(
                ZoneId.systemDefault()).toLocalDateTime().toString().replace("T", " ");

        for (int i = 0; i < peliculas.size(); i++) {
            if (peliculas.get(i).getEnCartelera().equalsIgnoreCase("SI")) {
                peliculasEnCartelera++;
            }
        }

        // If the chosen film already has a screening and is on show, the insert happens
        // immediately and the cartelera count below is skipped.
        for (int i = 0; i < proyecciones.size(); i++) {
            if (proyecciones.get(i).getIdpelicula().getIdpelicula() == Integer.parseInt(pelicula_elegida)
                    && proyecciones.get(i).getIdpelicula().getEnCartelera().equalsIgnoreCase("SI")) {
                proyeccionesFacade.InsertarProyeccion(fecha_hora_proyeccion, 200, Integer.parseInt(pelicula_elegida), 1);
                nombrePeliculaCartelera();
                return "principal";
            }
        }

        // Here the request is rejected only when more than 3 films are on show. With exactly 3,
        // the insert still proceeds; with 4, it returns "error".
        if (peliculasEnCartelera > 3) {
            this.alerta = "Debe eliminar una película en proyección";
            return "error";
        }

        proyeccionesFacade.InsertarProyeccion(fecha_hora_proyeccion, 200, Integer.parseInt(pelicula_elegida), 1);
        nombrePeliculaCartelera();
        return "principal";
    }

    /**
     * Clears both ProyeccionesPeliculas and historial_peliculas_nombre, then refills only the
     * latter with the names of films whose enCartelera equals "SI" ignoring case.
     */
    public void nombrePeliculaCartelera() {

        this.ProyeccionesPeliculas.clear();
        this.historial_peliculas_nombre.clear();

        peliculas = peliculasFacade.findAll();
        proyecciones = proyeccionesFacade.findAll();

        for (int i = 0; i < peliculas.size(); i++) {

            if (peliculas.get(i).getEnCartelera().equalsIgnoreCase("SI")) {

                this.historial_peliculas_nombre.add(peliculas.get(i).getNombre());
            }
        }

    }

    /**
     * Reads the bound fields v_correo and v_contraseña. Only an e-mail equal to "admin" (any case)
     * is looked up among all users, and the first one whose correo matches and whose stored
     * password passes ComprobarPassword wins. On success it records login_usuario,
     * login_contraseña and id_usuario; any other e-mail returns false. A null v_correo throws
     * NullPointerException.
     */
    public boolean validate(String user, String password) {

        usuarios = usuariosFacade.findAll();

        if (this.v_correo.equalsIgnoreCase("admin")) {

            for (int i = 0; i <= usuarios.size() - 1; i++) {

                // The null check runs before ComprobarPassword, so users with no stored password
                // are skipped and never passed to the comparison.
                if (usuarios.get(i).getCorreo().equalsIgnoreCase(this.v_correo) && usuarios.get(i).getPassword() != null
                        && UsuariosFacade.ComprobarPassword(this.v_contraseña, usuarios.get(i).getPassword())) {
                    login_contraseña = usuarios.get(i).getPassword();
                    login_usuario = usuarios.get(i).getCorreo();
                    this.id_usuario = usuarios.get(i).getIdusuario();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Login action: on success it stores the e-mail under "username" in the HTTP session and
     * navigates to "principal"; otherwise it sets alerta and goes to "paginaError".
     */
    public String validateUsernamePassword() {

        boolean valid = validate(this.v_correo, this.v_contraseña);

        if (valid) {

            HttpSession session = SessionUtils.getSession();
            session.setAttribute("username", this.v_correo);
            login_usuario = this.v_correo;

            return "principal";
        } else {

            this.alerta = "Logeo de Administración erroneo";
            return "paginaError";
        }
    }

    /**
     * Invalidating the HTTP session also ends this session-scoped bean, so the next request gets a
     * fresh instance with empty fields. Static fields are kept.
     */
    public String logout() {

        HttpSession session = SessionUtils.getSession();
        session.invalidate();
        return "login";
    }

    /**
     * A null client id makes this a global FacesMessage, not tied to any component, with WARN
     * severity.
     */
    public void addMessage(String summary, String detail) {
        FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_WARN, summary, detail);
        FacesContext.getCurrentInstance().addMessage(null, message);
    }

}
