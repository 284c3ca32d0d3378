/*
 * Static JPA metamodel for Salas: capacity, key and the two one-to-many collections of its
 * showings and entradas, for typed Criteria queries.
 */
package jpa.entities;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Salas.class)
public class Salas_ { 

    public static volatile SingularAttribute<Salas, Integer> aforo;
    public static volatile CollectionAttribute<Salas, Proyecciones> proyeccionesCollection;
    public static volatile SingularAttribute<Salas, Integer> idsala;
    public static volatile CollectionAttribute<Salas, Entradas> entradasCollection;

}
