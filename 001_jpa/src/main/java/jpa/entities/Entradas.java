/*
 * Maps one row of the entradas table, a ticket, to a JPA entity that ties together one projection,
 * one room and one user; EntradasFacade reads these through JPQL, and callers use the getters
 * below.
 */
package jpa.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "entradas")
public class Entradas implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Stays null until the database assigns it on insert (IDENTITY), so a new Entradas has no id
     * before flush; EntradasFacade sorts a user's tickets by it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "identrada")
    private Integer identrada;
    @Column(name = "codigo")
    private String codigo;
    @Column(name = "asiento")
    private String asiento;
    @JoinColumn(name = "idproyeccion", referencedColumnName = "idproyeccion")
    @ManyToOne(optional = false)
    private Proyecciones idproyeccion;
    @JoinColumn(name = "idsala", referencedColumnName = "idsala")
    @ManyToOne(optional = false)
    private Salas idsala;
    @JoinColumn(name = "idusuario", referencedColumnName = "idusuario")
    @ManyToOne(optional = false)
    private Usuarios idusuario;

    public Integer getIdentrada() {
        return identrada;
    }

    public Proyecciones getIdproyeccion() {
        return idproyeccion;
    }

    public Usuarios getIdusuario() {
        return idusuario;
    }
}
