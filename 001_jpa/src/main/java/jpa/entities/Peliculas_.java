/*
 * Static JPA metamodel for Peliculas, filled by the persistence provider at startup so Criteria
 * queries can name its fields without string paths.
 */
package jpa.entities;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Peliculas.class)
public class Peliculas_ { 

    public static volatile SingularAttribute<Peliculas, Date> estreno;
    public static volatile SingularAttribute<Peliculas, Integer> idpelicula;
    /**
     * A CollectionAttribute rather than a SingularAttribute, because one film has many
     * Proyecciones; Criteria code joins through it to reach them.
     */
    public static volatile CollectionAttribute<Peliculas, Proyecciones> proyeccionesCollection;
    public static volatile SingularAttribute<Peliculas, Integer> duracionMinutos;
    public static volatile SingularAttribute<Peliculas, String> enCartelera;
    public static volatile SingularAttribute<Peliculas, String> nombre;

}
