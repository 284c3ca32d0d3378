/*
 * Maps one row of the proyecciones table to a JPA entity that ties a film and a room to a
 * date-time and seat count, and owns the collection of entradas sold for it. The database assigns
 * the key on insert, and equality and hashing rest only on that key. Getters and setters give JPA
 * and JAXB access to each column and link.
 */
package jpa.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Four named JPQL queries: one loads all rows and three filter by a single column, bound through
 * the named parameter of the same name.
 */
@Entity
@Table(name = "proyecciones")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Proyecciones.findAll", query = "SELECT p FROM Proyecciones p"),
    @NamedQuery(name = "Proyecciones.findByIdproyeccion", query = "SELECT p FROM Proyecciones p WHERE p.idproyeccion = :idproyeccion"),
    @NamedQuery(name = "Proyecciones.findByFechaHora", query = "SELECT p FROM Proyecciones p WHERE p.fechaHora = :fechaHora"),
    @NamedQuery(name = "Proyecciones.findByNumAsientos", query = "SELECT p FROM Proyecciones p WHERE p.numAsientos = :numAsientos")})
public class Proyecciones implements Serializable {

    private static final long serialVersionUID = 1L;
    // IDENTITY generation means the database fills this on insert, so a new instance keeps a null
    // id until it is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "idproyeccion")
    private Integer idproyeccion;
    @Column(name = "fecha_hora")
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaHora;
    @Column(name = "num_asientos")
    private Integer numAsientos;
    // mappedBy points at the idproyeccion field in Entradas, so that side holds the foreign key;
    // CascadeType.ALL passes persist, merge and remove from a showing on to its entradas.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idproyeccion")
    private Collection<Entradas> entradasCollection;
    @JoinColumn(name = "idpelicula", referencedColumnName = "idpelicula")
    @ManyToOne(optional = false)
    private Peliculas idpelicula;
    @JoinColumn(name = "idsala", referencedColumnName = "idsala")
    @ManyToOne(optional = false)
    private Salas idsala;

    public Proyecciones() {
    }

    public Proyecciones(Integer idproyeccion) {
        this.idproyeccion = idproyeccion;
    }

    public Integer getIdproyeccion() {
        return idproyeccion;
    }

    public void setIdproyeccion(Integer idproyeccion) {
        this.idproyeccion = idproyeccion;
    }

    public Date getFechaHora() {
        return fechaHora;
    }

    public void setFechaHora(Date fechaHora) {
        this.fechaHora = fechaHora;
    }

    public Integer getNumAsientos() {
        return numAsientos;
    }

    public void setNumAsientos(Integer numAsientos) {
        this.numAsientos = numAsientos;
    }

    // Leaves the entradas out of JAXB XML output, so only the showing's own fields and links are
    // written.
    @XmlTransient
    public Collection<Entradas> getEntradasCollection() {
        return entradasCollection;
    }

    public void setEntradasCollection(Collection<Entradas> entradasCollection) {
        this.entradasCollection = entradasCollection;
    }

    public Peliculas getIdpelicula() {
        return idpelicula;
    }

    public void setIdpelicula(Peliculas idpelicula) {
        this.idpelicula = idpelicula;
    }

    public Salas getIdsala() {
        return idsala;
    }

    public void setIdsala(Salas idsala) {
        this.idsala = idsala;
    }

    // Hash comes only from the id, so every instance whose id is still null hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (idproyeccion != null ? idproyeccion.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Proyecciones)) {
            return false;
        }
        Proyecciones other = (Proyecciones) object;
        // Two null ids count as equal, so any two unsaved showings match; otherwise ids are
        // compared with Integer.equals, e.g. 7 equals 7.
        if ((this.idproyeccion == null && other.idproyeccion != null) || (this.idproyeccion != null && !this.idproyeccion.equals(other.idproyeccion))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "jpa.entities.Proyecciones[ idproyeccion=" + idproyeccion + " ]";
    }
    
}
