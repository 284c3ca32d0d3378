/*
 * Static JPA metamodel for Proyecciones, filled by the provider at startup; Criteria queries use
 * these attributes for its columns, its film and room links and its entradas collection.
 */
package jpa.entities;

import java.util.Date;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Proyecciones.class)
public class Proyecciones_ { 

    public static volatile SingularAttribute<Proyecciones, Peliculas> idpelicula;
    public static volatile SingularAttribute<Proyecciones, Date> fechaHora;
    public static volatile SingularAttribute<Proyecciones, Integer> idproyeccion;
    public static volatile SingularAttribute<Proyecciones, Salas> idsala;
    /**
     * Declared as a collection because one showing has many Entradas; Criteria joins through it to
     * reach them.
     */
    public static volatile CollectionAttribute<Proyecciones, Entradas> entradasCollection;
    public static volatile SingularAttribute<Proyecciones, Integer> numAsientos;

}
