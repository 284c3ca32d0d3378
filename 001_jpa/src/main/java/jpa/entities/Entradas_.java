/*
 * Static JPA metamodel for Entradas: the persistence provider fills these static attributes at
 * startup, and Criteria queries use them as typed references to its fields.
 */
package jpa.entities;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Entradas.class)
public class Entradas_ { 

    public static volatile SingularAttribute<Entradas, String> codigo;
    public static volatile SingularAttribute<Entradas, Integer> identrada;
    /**
     * Typed link attributes to Proyecciones, Salas and Usuarios can be passed to Criteria joins to
     * reach those entities.
     */
    public static volatile SingularAttribute<Entradas, Proyecciones> idproyeccion;
    public static volatile SingularAttribute<Entradas, String> asiento;
    public static volatile SingularAttribute<Entradas, Salas> idsala;
    public static volatile SingularAttribute<Entradas, Usuarios> idusuario;

}
