/*
 * Maps a film row of the peliculas table; PeliculasFacade lists these entities with findAll but
 * inserts and deletes films through native SQL, so this mapping is only read there.
 */
package jpa.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "peliculas")
public class Peliculas implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "idpelicula")
    private Integer idpelicula;
    @Column(name = "nombre")
    private String nombre;
    @Column(name = "duracion_minutos")
    private Integer duracionMinutos;
    @Column(name = "estreno")
    @Temporal(TemporalType.DATE)
    private Date estreno;
    /**
     * Held as text rather than a boolean; the integration test expects 'SI' on films added through
     * the admin page.
     */
    @Column(name = "en_cartelera")
    private String enCartelera;
    /**
     * CascadeType.ALL covers only operations made through the EntityManager on this entity, not
     * the native DELETE in PeliculasFacade.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "idpelicula")
    private Collection<Proyecciones> proyeccionesCollection;

    public Integer getIdpelicula() {
        return idpelicula;
    }

    public String getNombre() {
        return nombre;
    }

    public String getEnCartelera() {
        return enCartelera;
    }
}
