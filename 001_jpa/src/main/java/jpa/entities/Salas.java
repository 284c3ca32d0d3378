/*
 * Maps a room of the salas table: its capacity and the projections and tickets whose idsala points
 * at it.
 */
package jpa.entities;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "salas")
public class Salas implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "idsala")
    private Integer idsala;
    @Column(name = "aforo")
    private Integer aforo;
    /**
     * Both collections are the inverse side (mappedBy idsala) and load lazily by JPA default;
     * changing them does not write the foreign keys.
     */
    @OneToMany(mappedBy = "idsala")
    private Collection<Proyecciones> proyeccionesCollection;
    @OneToMany(mappedBy = "idsala")
    private Collection<Entradas> entradasCollection;

    public Integer getIdsala() {
        return idsala;
    }
}
