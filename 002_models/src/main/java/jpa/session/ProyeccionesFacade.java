/*
 * Stateless facade for screening entities that adds two native SQL operations to the inherited
 * generic entity handling: one lists a film's screening times, the other stores a ticket row. The
 * container injects the entity manager, and the superclass reaches it through getEntityManager.
 */
package jpa.session;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import jpa.entities.Proyecciones;

@Stateless
public class ProyeccionesFacade extends AbstractFacade<Proyecciones> {
    @PersistenceContext(unitName = "TFGCinePU")
    private EntityManager em;

    @Override
    protected EntityManager getEntityManager() {
        return em;
    }

    public ProyeccionesFacade() {
       super(Proyecciones.class);
    }
    
    /**
     * Returns a raw list of fecha_hora values, one for each screening joined to the given film id;
     * an unknown id gives an empty list.
     */
    public List ProyeccionesPeliculas(int idpelicula){
        
        String SELECT_SQL = "SELECT proyecciones.fecha_hora FROM peliculas INNER JOIN proyecciones ON peliculas.idpelicula = proyecciones.idpelicula WHERE peliculas.idpelicula = ?;";
        
            return em.createNativeQuery(SELECT_SQL).setParameter(1, idpelicula).getResultList();
    
    }
    
    public void InsertarEntrada(String codigo,String idproyeccion, String idusuario,int idsala){
        
        String INSERT_SQL = "INSERT INTO entradas (codigo, idproyeccion, idusuario, idsala) VALUES (?, ?, ?, ?);";
        
        // Parameters bind positionally in column order; executeUpdate needs an active transaction,
        // which the container supplies by default.
        em.createNativeQuery(INSERT_SQL)
        
                                .setParameter(1, codigo)
                                .setParameter(2, idproyeccion)
                                .setParameter(3, idusuario)
                                .setParameter(4, idsala)
                                
                                .executeUpdate();
        
       
    }
}
