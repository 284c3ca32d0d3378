/*
 * Stateless EJB that lists films with findAll and adds and removes them with native SQL on the
 * peliculas table, so these changes bypass the entities already held by the EntityManager.
 */
package jpa.session;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import jpa.entities.Peliculas;

@Stateless
public class PeliculasFacade extends AbstractFacade<Peliculas> {

    @PersistenceContext
    private EntityManager em;

    @Override
    protected EntityManager getEntityManager() {
        return em;
    }

    public PeliculasFacade() {
        super(Peliculas.class);
    }

    /**
     * estreno is bound as a string, so the database has to accept its text as a date, e.g.
     * "1979-05-25"; the id comes from the identity column, and executeUpdate runs in the container
     * transaction a stateless bean method gets by default.
     */
    public void InsertarPelicula(String nombre, int duracion_minutos, String estreno, String en_cartelera) {
        String INSERT_SQL = "INSERT INTO peliculas (NOMBRE, DURACION_MINUTOS, ESTRENO, EN_CARTELERA) VALUES (?, ?, ?, ?)";
        em.createNativeQuery(INSERT_SQL)
                .setParameter(1, nombre)
                .setParameter(2, duracion_minutos)
                .setParameter(3, estreno)
                .setParameter(4, en_cartelera)
                .executeUpdate();
    }

    /**
     * The database cascades the delete to the film's projections and their tickets.
     */
    public void EliminarPeli(int idpelicula) {
        em.createNativeQuery("DELETE FROM peliculas WHERE idpelicula=?")
                .setParameter(1, idpelicula)
                .executeUpdate();
    }
}
