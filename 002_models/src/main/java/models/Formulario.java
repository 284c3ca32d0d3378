package models;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import javax.imageio.ImageIO;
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

import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

@Named("formulario")
@SessionScoped
public class Formulario implements Serializable {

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

    private String v_correo;
    private String login_usuario;
    private String login_contraseña;
    private String v_contraseña;

    private String v_nombre_registro;
    private String v_apellidos_registro;
    private String v_correo_registro;
    private int v_telefono_registro;
    private String v_contraseña_registro;
    private String v_contraseña_registro2;

    private String alerta;
    private String pelicula_elegida;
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

    private String tarjeta_titular;
    private String tarjeta_numero;
    private String tarjeta_caducidad_mes;
    private String tarjeta_caducidad_anyo;
    private String tarjeta_cvc;

    private String paypal_correo;
    private String paypal_password;

    private List<String> PeliculasCarteleraNombre = new ArrayList();
    private List<String> PeliculasCarteleraPortada = new ArrayList();
    private List<String> PeliculasCarteleraHorarios = new ArrayList();
    private List<String> ProyeccionesPeliculas = new ArrayList();
    private List<String> historial_peliculas_nombre = new ArrayList();
    private String qr_historial;
    private String resumen_historial;
        
    private static int idusuario;
    private static String nombre;
    private static String apellidos;
    private static String correo;
    private static int telefono;
    private static String password;

    public String getHistorial_elegido() {
        return historial_elegido;
    }

    public void setHistorial_elegido(String historial_elegido) {
        this.historial_elegido = historial_elegido;
    }

    public String getQr_historial() {
        return qr_historial;
    }

    public void setQr_historial(String qr_historial) {
        this.qr_historial = qr_historial;
    }

    public String getResumen_historial() {
        return resumen_historial;
    }

    public void setResumen_historial(String resumen_historial) {
        this.resumen_historial = resumen_historial;
    }

    public List<String> getHistorial_peliculas_nombre() {
        return historial_peliculas_nombre;
    }

    public void setHistorial_peliculas_nombre(List<String> historial_peliculas_nombre) {
        this.historial_peliculas_nombre = historial_peliculas_nombre;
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

    public String getTarjeta_titular() {
        return tarjeta_titular;
    }

    public void setTarjeta_titular(String tarjeta_titular) {
        this.tarjeta_titular = tarjeta_titular;
    }

    public String getTarjeta_numero() {
        return tarjeta_numero;
    }

    public void setTarjeta_numero(String tarjeta_numero) {
        this.tarjeta_numero = tarjeta_numero;
    }

    public String getTarjeta_caducidad_mes() {
        return tarjeta_caducidad_mes;
    }

    public void setTarjeta_caducidad_mes(String tarjeta_caducidad_mes) {
        this.tarjeta_caducidad_mes = tarjeta_caducidad_mes;
    }

    public String getTarjeta_caducidad_anyo() {
        return tarjeta_caducidad_anyo;
    }

    public void setTarjeta_caducidad_anyo(String tarjeta_caducidad_anyo) {
        this.tarjeta_caducidad_anyo = tarjeta_caducidad_anyo;
    }

    public String getTarjeta_cvc() {
        return tarjeta_cvc;
    }

    public void setTarjeta_cvc(String tarjeta_cvc) {
        this.tarjeta_cvc = tarjeta_cvc;
    }

    public String getPaypal_correo() {
        return paypal_correo;
    }

    public void setPaypal_correo(String paypal_correo) {
        this.paypal_correo = paypal_correo;
    }

    public String getPaypal_password() {
        return paypal_password;
    }

    public void setPaypal_password(String paypal_password) {
        this.paypal_password = paypal_password;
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

    //Método para enviar correo de confirmación al insertar un usuario nuevo
    //Se le pasa por parámetro el correo del usuario a quién se le envía el mensaje
    public void mandarCorreoRegistro(String correo_envio) {
        //Se declara el correo de envío y la contraseña que se usa para la cuenta de correo
        String correoEnvia = "noreply@mail.example";
        String claveCorreo = "<SMTP_PASSWORD>";
        //Propiedades y requisitos necesarios para utilizar el servidor de correo de google
        Properties properties = new Properties();
        properties.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        properties.put("mail.smtp.starttls.enable", "true");
        properties.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.user", correoEnvia);
        properties.put("mail.password", claveCorreo);
        //Inicialización de la sesión con el servidor de correo de google
        Session session = Session.getInstance(properties, null);

        try {
            //Creación del objeto que tiene el contenido del correo
            //Agregar remitente y destinatario
            MimeMessage mimeMessage = new MimeMessage(session);
            mimeMessage.setFrom(new InternetAddress(correoEnvia, "TFG Cine"));
            InternetAddress[] internetAddresses = {new InternetAddress(correo_envio)};
            mimeMessage.setRecipients(Message.RecipientType.TO, internetAddresses);
            //Redactar el cuerpo del mail
            mimeMessage.setSubject("Registro completado correctamente:");
            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setText("Se ha realizado el registro en TFG Cine");
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(mimeBodyPart);
            mimeMessage.setContent(multipart);
            //Se envía el correo por SMTP
            try (Transport transport = session.getTransport("smtp")) {
                transport.connect(correoEnvia, claveCorreo);
                transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Método para enviar correo de confirmación al adquirir una entrada
    public void mandarCorreoEntrada() {
        //Declaración del correo de envío y la clave para hacer uso de la cuenta de correo
        String correoEnvia = "noreply@mail.example";
        String claveCorreo = "<SMTP_PASSWORD>";
        //Propiedades y requisitos necesarios para utilizar el servidor de correo de google
        Properties properties = new Properties();
        properties.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        properties.put("mail.smtp.starttls.enable", "true");
        properties.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.user", correoEnvia);
        properties.put("mail.password", claveCorreo);
        //Inicialización de la sesión con el servidor de correo de google
        Session session = Session.getInstance(properties, null);

        try {
            //Creación del objeto que tiene el contenido del correo
            //Agregar remitente y destinatario
            MimeMessage mimeMessage = new MimeMessage(session);
            mimeMessage.setFrom(new InternetAddress(correoEnvia, "TFG Cine"));
            InternetAddress[] internetAddresses = {new InternetAddress(v_correo)};
            mimeMessage.setRecipients(Message.RecipientType.TO, internetAddresses);
            //Redactar el cuerpo del mail
            mimeMessage.setSubject("Entrada adquirida correctamente:");
            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setText("Se ha realizado la compra de la entrada de la película: " + pelicula_entrada + " a las " + horario_entrada + ". Nº entradas: " + n_entradas);
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(mimeBodyPart);
            mimeMessage.setContent(multipart);
            //Se envía el correo por SMTP
            try (Transport transport = session.getTransport("smtp")) {
                transport.connect(correoEnvia, claveCorreo);
                transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public StreamedContent converter() throws FileNotFoundException, DocumentException, IOException, InterruptedException {
        //Maquetación del documento PDF que queremos generar
        Document documento = new Document(PageSize.A4);
        //Se carga la imagen del código QR de la entrada elegida en el historial
        Image img = Image.getInstance(rutaEnCarpeta(carpetaApp("codigos"), qr_historial + ".png"));
        img.scaleToFit(150, 150);
        //Se establece la dirección en la que se guardará el PDF generado en el sistema
        FileOutputStream ficheroPdf = new FileOutputStream(rutaEnCarpeta(carpetaApp("pdf"), v_correo + ".pdf"));
        PdfWriter.getInstance(documento, ficheroPdf).setInitialLeading(20);
        //Se comienza a escribir el fichero con todos los datos y la imagen del QR de la entrada
        documento.open();
        documento.add(new Paragraph("Usuario: " + v_correo));
        documento.add(new Paragraph("Película/Horario: " + resumen_historial));
        documento.add(img);
        documento.close();
        Thread.sleep(2000);
        //Se lee el fichero generado para descargarlo
        InputStream stream = FacesContext.getCurrentInstance().getExternalContext().getResourceAsStream("/pdf/" + v_correo + ".pdf");
        StreamedContent file = new DefaultStreamedContent(stream, "application/pdf", "entrada.pdf");
        return file;
    }
    
    public StreamedContent converter2() throws FileNotFoundException, DocumentException, IOException, InterruptedException {
        //Maquetación del documento PDF que queremos generar
        Document documento = new Document(PageSize.A4);
        //Se carga la imagen del código QR de la última entrada comprada
        Image img = Image.getInstance(carpetaApp("codigos") + id_entrada + ".png");
        img.scaleToFit(150, 150);
        //Se establece la dirección en la que se guardará el PDF generado en el sistema
        FileOutputStream ficheroPdf = new FileOutputStream(rutaEnCarpeta(carpetaApp("pdf"), v_correo + ".pdf"));
        PdfWriter.getInstance(documento, ficheroPdf).setInitialLeading(20);
        //Se comienza a escribir el fichero con todos los datos y la imagen del QR de la entrada
        documento.open();
        documento.add(new Paragraph("Usuario: " + v_correo));
        documento.add(new Paragraph("Película: " + pelicula_entrada));
        documento.add(new Paragraph("Horario: " + horario_entrada));
        documento.add(new Paragraph("Nº Entradas: " + n_entradas));
        documento.add(img);
        documento.close();
        Thread.sleep(2000);
        //Se lee el fichero generado para descargarlo
        InputStream stream = FacesContext.getCurrentInstance().getExternalContext().getResourceAsStream("/pdf/" + v_correo + ".pdf");
        StreamedContent file = new DefaultStreamedContent(stream, "application/pdf", "entrada.pdf");
        return file;
    }

    //Carpeta de la aplicación desplegada (codigos o pdf), donde se guardan los QR y los PDF
    private static String carpetaApp(String carpeta) {
        return FacesContext.getCurrentInstance().getExternalContext().getRealPath("/" + carpeta) + File.separator;
    }

    private static String rutaEnCarpeta(String carpeta, String nombre) throws IOException {
        File base = new File(carpeta).getCanonicalFile();
        File destino = new File(base, nombre).getCanonicalFile();
        if (destino.equals(base) || !destino.toPath().startsWith(base.toPath())) {
            throw new IOException("Ruta no permitida: " + nombre);
        }
        return destino.getPath();
    }

    public String volverMisEntradas() {
        historial_peliculas_nombre.clear();
        historial_entradas();
        return "seleccion"; 
    }
    
    //Comprobación de que el usuario registrado tiene entradas
    public String historialVacio() {
        //Si no tiene se le muestra un mensaje y si tiene
        //se limpia cualquier mensaje anterior de esta misma página.
        if (historial_peliculas_nombre.isEmpty()) {
            alerta = "Este usuario no ha adquirido entradas";
        }else{
            alerta = "";
        }
        //Se devuelve el manegador de página enlazado con la página de entradas del usuario
        return "misPeliculas";
    }

    public String qr_historial_entradas() {
        //Se generan varios strings a pertir de la película elegida en la lista
        //En partes[1] se guarda el código QR que es el IdEntrada
        //En partes[0] se guarda el resto de datos (nombre de la película, fecha-hora)
        String[] partes = historial_elegido.split("[(](?=IdEntrada: )");
        qr_historial = partes[1].replace(")", "").replace("IdEntrada: ", "");
        resumen_historial = partes[0];
        //Se devuelve el manegador de página enlazado con la página del código QR de la entrada
        return "historialPelicula";
    }

    //Método para mostrar las entradas/películas en el listado de la página misPeliculas
    public void historial_entradas() {
        //Obtención de todas las entradas almacenadas en la BD
        entradas = entradasFacade.findAll();
        for (int i = 0; i < entradas.size(); i++) {
            //Se recorre el resultado de la consulta sobre entradas y las entradas que sean del usuario
            //registrado se mostrarán en la lista del historial
            if (entradas.get(i).getIdusuario().getCorreo().equalsIgnoreCase(v_correo)) {
                //Se obtiene el nombre de la película y su hora de entrada y se guarda tambien el código QR (IdEntrada)
                historial_peliculas_nombre.add(entradas.get(i).getIdproyeccion().getIdpelicula().getNombre() + " "
                        + entradas.get(i).getIdproyeccion().getFechaHora().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().toString().replaceAll("T", " ").replaceAll("-", "/")
                        + " (IdEntrada: " + entradas.get(i).getIdentrada() + ")");
            }
        }
    }

    //Método para crear el QR
    //Recibe por parámetro el identificador de la entrada que se genera
    public void crear_qr(Integer identrada) throws IOException, WriterException {
        //Se guarda el contenido que tendrá la imagen del QR, que es un string con las concatenaciones que se hacen en el método pagar_tarjeta o pagar_paypal
        String content = codigo_entrada;
        //La imagen del QR se almacena en el sistema para mostrarla en la web y añadirla al fichero PDF.
        String filePath = carpetaApp("codigos");
        String fileType = "png";
        int size = 325;
        //El fichero del código QR tiene como nombre el identificador de la entrada
        Integer nombreQR = identrada;
        //Creación del QR con la librería zxing
        QRCodeWriter qrcode = new QRCodeWriter();
        BitMatrix matrix = qrcode.encode(content, BarcodeFormat.QR_CODE, size, size);
        //Creación del fichero PNG que contendrá la imagen en el sistema 
        File qrFile = new File(filePath + nombreQR + "." + fileType);
        //Creación de la matriz del QR, dándole color blanco al fondo y negro a las líneas
        int matrixWidth = matrix.getWidth();
        BufferedImage image = new BufferedImage(matrixWidth, matrixWidth, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, matrixWidth, matrixWidth);
        graphics.setColor(Color.BLACK);

        for (int i = 0; i < matrixWidth; i++) {
            for (int j = 0; j < matrixWidth; j++) {
                if (matrix.get(i, j)) {
                    graphics.fillRect(i, j, 1, 1);
                }
            }
        }
        //Exportación del QR como imagen a un fichero en el sistema
        ImageIO.write(image, fileType, qrFile);
    }

    //Método para generar la entrada cuando se paga con Tarjeta
    public String pagar_tarjeta() throws IOException, WriterException, InterruptedException {
        //Se guarda la lista de entradas de la BD, esta variable se usará para generar la imagen del QR cogiendo el último valor de la lista
        entradas = entradasFacade.findAll();
        //En esta condición se comprueba que no haya ningún campo vacío de todos los datos de la tarjeta
        //En caso de que haya alguno vacío el método concluye y muestra un mensaje de error
        if (tarjeta_titular.isEmpty() || tarjeta_numero.isEmpty() || tarjeta_caducidad_mes.isEmpty() || tarjeta_caducidad_anyo.isEmpty() || tarjeta_cvc.isEmpty()) {
            addMessage("Error", "Datos incorrectos o vacios");
            return "pago";
        } else {
            //Generación del código de la entrada (se usará como contenido del QR)
            //Está formado por la concatenación del identificador de la proyección, del usuario y del horario/fecha de la proyección
            codigo_entrada = id_proyeccion + "" + id_usuario + horario_entrada;
            //Se repite el proceso de inserción de la entrada en la BD y crear el QR tantas veces como número de entradas hayan sido seleccionadas
            for (int i = 0; i < n_entradas; i++) {
                //Se inserta en la tabla de entradas
                proyeccionesFacade.InsertarEntrada(codigo_entrada, String.valueOf(id_proyeccion), String.valueOf(id_usuario), id_sala);
                //Se actualiza la lista de entradas del usuario para poder acceder a los datos de la última que ha introducido en la BD
                entradas = entradasFacade.EntradasUsuario(id_usuario);
                crear_qr(entradas.get(entradas.size() - 1).getIdentrada());
                //Se asigna el valor del identificador de la entrada a la variable global para ser utilizado en otros métodos para crear el PDF
                id_entrada = entradas.get(entradas.size() - 1).getIdentrada();
            }
            //Se manda por correo la confirmación de la compra y se esperan 3,5 segundos
            mandarCorreoEntrada();
            Thread.sleep(3500);
            //Si todo es correcto se redirige a la página resumen de la compra
            return "resumen";
        }
    }

    //Método para generar la entrada cuando se paga con Paypal
    public String pagar_paypal() throws IOException, WriterException, InterruptedException {
        //Se guarda la lista de entradas de la BD, esta variable se usará para generar la imagen del QR cogiendo el último valor de la lista
        entradas = entradasFacade.findAll();
        //En esta condición se comprueba que no haya ningún campo vacío de todos los datos de Paypal
        //En caso de que haya alguno vacío el método concluye y muestra un mensaje de error
        if (paypal_correo.isEmpty() || paypal_password.isEmpty()) {
            addMessage("Error", "Datos incorrectos o vacios");
            return "pago";
        } else {
            //Generación del código de la entrada (se usará como contenido del QR)
            //Está formado por la concatenación del identificador de la proyección, del usuario y del horario/fecha de la proyección
            codigo_entrada = id_proyeccion + "" + id_usuario + horario_entrada;
            //Se repite el proceso de inserción de la entrada en la BD y crear el QR tantas veces como número de entradas hayan sido seleccionadas
            for (int i = 0; i < n_entradas; i++) {
                //Se inserta en la tabla de entradas
                proyeccionesFacade.InsertarEntrada(codigo_entrada, String.valueOf(id_proyeccion), String.valueOf(id_usuario), id_sala);
                //Se actualiza la lista de entradas del usuario para poder acceder a los datos de la última que ha introducido en la BD
                entradas = entradasFacade.EntradasUsuario(id_usuario);
                crear_qr(entradas.get(entradas.size() - 1).getIdentrada());
                //Se asigna el valor del identificador de la entrada a la variable global para ser utilizado en otros métodos para crear el PDF
                id_entrada = entradas.get(entradas.size() - 1).getIdentrada();
            }
            //Se manda por correo la confirmación de la compra y se esperan 3,5 segundos
            mandarCorreoEntrada();
            Thread.sleep(3500);
            //Si todo es correcto se redirige a la página resumen de la compra
            return "resumen";

        }
    }

    public String entrada() {
        //Obtención de películas y proyecciones de la BD
        peliculas = peliculasFacade.findAll();
        proyecciones = proyeccionesFacade.findAll();
        //Condición para que la película y el número de entradas no estén vacios
        if (pelicula_elegida == null || pelicula_elegida.isEmpty() || n_entradas <= 0) {
            addMessage("Error", "No ha seleccionado película o nº de entradas");
            return "seleccion";
        } else {
            //Se crean dos strings a partir del nombre de la película y su horario
            //Creación del nombre de la película y de su fecha/hora
            String[] pelicula_horario = pelicula_elegida.split("- ");
            pelicula_entrada = pelicula_horario[0];
            //Se reemplaza las / por - en la fecha ya que luego se compara con el horario de las proyecciones
            horario_entrada = pelicula_horario[1].replaceAll("/", "-");
            //Obtención del id_proyeccion, id_sala y precio para usarlas en el método de pagar
            for (int i = 0; i < proyecciones.size(); i++) {
                if (proyecciones.get(i).getFechaHora().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().toString().replaceAll("T", " ").equalsIgnoreCase(horario_entrada)) {
                    id_proyeccion = proyecciones.get(i).getIdproyeccion();
                    id_sala = proyecciones.get(i).getIdsala().getIdsala();
                }
            }
            precio = n_entradas * 3;
        }
        //Se devuelve el manegador de página enlazado con la página de pago y métodos de la misma
        return "pago";
    }

    //Método para cargar la cartelera y las proyecciones disponibles
    public void nombrePeliculaCartelera() {
        //En caso de haber algún valor en las listas se borra para no duplicarlos
        ProyeccionesPeliculas.clear();
        historial_peliculas_nombre.clear();
        PeliculasCarteleraHorarios.clear();
        PeliculasCarteleraNombre.clear();
        PeliculasCarteleraPortada.clear();
        //Se borran también la película elegida, el número de entradas
        //y los datos de pago
        pelicula_elegida = "";
        n_entradas = 0;
        tarjeta_titular = null;
        tarjeta_numero = null;
        tarjeta_caducidad_mes = null;
        tarjeta_caducidad_anyo = null;
        paypal_correo = null;
        //Se obtiene el historial de entradas anteriores del usuario registrado y se guardan de nuevo en la lista mostrada
        historial_entradas();
        //Se obtiene la información referente a las películas y proyecciones almacenadas en la BD
        peliculas = peliculasFacade.findAll();
        proyecciones = proyeccionesFacade.findAll();
        //Se obtiene la fecha actual y horario del sistema
        Date fecha_actual = new Date();
        //Se recorre el resultado de la consulta sobre las películas, y las películas que estén en 
        //cartelera se guardarán (nombre y portada/imagen)
        for (int i = 0; i < peliculas.size(); i++) {
            if (peliculas.get(i).getEnCartelera().equalsIgnoreCase("SI")) {
                PeliculasCarteleraNombre.add(peliculas.get(i).getNombre());
                PeliculasCarteleraPortada.add(peliculas.get(i).getIdpelicula().toString());
            }
        }
        //Se guardan los horarios de las tres primeras películas en cartelera (o de las que haya) para mostrarlos en el carrusel
        for (int i = 0; i < 3 && i < PeliculasCarteleraPortada.size(); i++) {
            PeliculasCarteleraHorarios.add(proyeccionesFacade.ProyeccionesPeliculas(Integer.parseInt(PeliculasCarteleraPortada.get(i))).toString().replaceAll(",", " ------------- ").replace("]", " ").replace("[", " ").replace(".0", ""));
        }
        //Se recorren las proyecciones y en este caso se compara con la fecha y hora actual del sistema
        //Todas las proyecciones que estén programadas en un futuro serán accesibles para comprar entradas
        for (int i = 0; i < proyecciones.size(); i++) {
            if (proyecciones.get(i).getFechaHora().after(fecha_actual)) {
                //Se obtiene el nombre de la película y su horario para después hacer la asociación con la propia cartelera
                String pelicula = proyecciones.get(i).getIdpelicula().getNombre();
                String horario = proyecciones.get(i).getFechaHora().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().toString().replaceAll("T", " ").replaceAll("-", "/");
                ProyeccionesPeliculas.add(pelicula + "- " + horario);
            }
        }
    }

    //Método para insertar un usuario nuevo que se ha introducido en el formulario de registro
    public String insertarUsuario() {
        //Se obtiene la lista de usuarios de la BD
        usuarios = usuariosFacade.findAll();

        String nombre = v_nombre_registro;
        String apellidos = v_apellidos_registro;
        String correo = v_correo_registro;
        String password1 = v_contraseña_registro;
        String password2 = v_contraseña_registro2;
        //En esta condición se comprueba que no haya ningún campo vacío obligatorio (nombre, apellidos, correo y contraseña)
        if (nombre.isEmpty() || apellidos.isEmpty() || correo.isEmpty() || password1.isEmpty()) {
            alerta = "Error en el registro, rellene todos los campos obligatorios o rellénelos correctamente";
            return "paginaError";
        } else {

            //Se comprueba que el correo introducido no exista todavía en la BD, si existe no podrá registrarse
            for (int i = 0; i <= usuarios.size() - 1; i++) {
                if (usuarios.get(i).getCorreo().equalsIgnoreCase(v_correo_registro)) {
                    alerta = "Error en el registro, correo ya existente";
                    return "paginaError";
                }
            }
            //Se verifica que las contraseñas coincidan en los dos campos rellenos del formulario
            if (password1.equals(password2)) {
                //Si todo es correcto se inserta en la BD la información y el método se concluye con un redireccionamiento al manegador de página
                //de autenticación/inicio de sesión y se le manda un correo de confirmación al usuario al correo indicado para el registro.
                usuariosFacade.InsertarUsuario(nombre, apellidos, correo, v_telefono_registro, password1);
                mandarCorreoRegistro(v_correo_registro);
                return "index";
            } else {
                alerta = "Error en el registro, la contraseña no coincide";
                return "paginaError";
            }
        }
    }

    //Método para la validación del usuario
    //Se comparan el correo y la contraseña introducidos en el formulario
    public boolean validate(String user, String password) {
        //Se obtienen todos los usuarios de la BD
        usuarios = usuariosFacade.findAll();
        //Se recorren todos los usuarios y si coincide el usuario y contraseña con alguno de los datos de la BD
        //Se podrá entrar en el sistema (true), y también se guarda la información necesaria para autenticarse y autorizarse
        for (int i = 0; i <= usuarios.size() - 1; i++) {
            if (usuarios.get(i).getCorreo().equalsIgnoreCase(v_correo) && UsuariosFacade.ComprobarPassword(v_contraseña, usuarios.get(i).getPassword())) {
                login_contraseña = usuarios.get(i).getPassword();
                login_usuario = usuarios.get(i).getCorreo();
                id_usuario = usuarios.get(i).getIdusuario();
                return true;
            }
        }
        return false;
    }

    public String validateUsernamePassword() {
        //Se comprueba si el usuario y la contraseña son válidos
        boolean valid = validate(v_correo, v_contraseña);
        //Si el inicio de sesión es correcto se guarda el usuario en la sesión
        //y se redirige a la página de selección
        if (valid) {
            HttpSession session = SessionUtils.getSession();
            session.setAttribute("username", v_correo);
            login_usuario=v_correo;
            return "seleccion";
        } 
        //Mensaje de error y se redirige a la página de error del manegador
        else {
            alerta = "Error en el login, usuario o contraseña no válidos";
            return "paginaError";
        }
    }

    //Método para finalizar el inicio de sesión y destruir las variables guardadas
    public String logout() {
        HttpSession session = SessionUtils.getSession();
        session.invalidate();
        return "login";
    }

    //Método que muestra mensajes comunicando posibles fallos en el sistema
    public void addMessage(String summary, String detail) {
        //Se muestra con gravedad de advertencia
        FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_WARN, summary, detail);
        FacesContext.getCurrentInstance().addMessage(null, message);
    }

}
