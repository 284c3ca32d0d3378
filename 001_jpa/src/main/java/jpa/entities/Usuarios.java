/*
 * Maps a user row of usuarios, of which only the id, the mail and the stored password have
 * getters.
 */
package jpa.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "usuarios")
public class Usuarios implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "idusuario")
    private Integer idusuario;
    @Column(name = "nombre")
    private String nombre;
    @Column(name = "apellidos")
    private String apellidos;
    @Column(name = "correo")
    private String correo;
    /**
     * An Integer cannot hold a number above 2147483647, and leading zeros are lost.
     */
    @Column(name = "telefono")
    private Integer telefono;
    /**
     * Holds the "salt:digest" text written by UsuariosFacade.InsertarUsuario, not the typed
     * password; pass it as the second argument of ComprobarPassword.
     */
    @Column(name = "password")
    private String password;

    public Integer getIdusuario() {
        return idusuario;
    }

    public String getCorreo() {
        return correo;
    }

    public String getPassword() {
        return password;
    }
}
