/*
 * Stateless session bean that gets its generic data access for Proyecciones from AbstractFacade
 * and adds native SQL insert and delete methods using the injected EntityManager.
 */
package jpa.session;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import jpa.entities.Proyecciones;

@Stateless
public class ProyeccionesFacade extends AbstractFacade<Proyecciones> {

    @PersistenceContext(unitName = "AdminTFGCinePU")
    private EntityManager em;

    @Override
    protected EntityManager getEntityManager() {
        return em;
    }

    public ProyeccionesFacade() {
        super(Proyecciones.class);
    }

        /**
         * Native insert skips the entity layer: no managed Proyecciones is created and the
         * generated id is not returned. fecha_hora goes in as text for the database to convert.
         */
        public void InsertarProyeccion(String fecha_hora, int num_asientos, int idpelicula, int idsala) {
    String INSERT_SQL = "INSERT INTO proyecciones (FECHA_HORA, NUM_ASIENTOS, IDPELICULA, IDSALA) VALUES (?, ?, ?, ?)";
    em.createNativeQuery(INSERT_SQL)
      .setParameter(1, fecha_hora)
      .setParameter(2, num_asientos) 
      .setParameter(3, idpelicula)
      .setParameter(4, idsala)
      .executeUpdate();
}

/**
 * Native delete skips the entity cascade on entradasCollection, so the database alone decides what
 * happens to rows that point at this showing.
 */
public void EliminarProyec(int idproyeccion) {
    String DELETE_SQL = "DELETE FROM proyecciones WHERE idproyeccion=?;";
    em.createNativeQuery(DELETE_SQL)
      .setParameter(1, idproyeccion)
      .executeUpdate();
}
}
