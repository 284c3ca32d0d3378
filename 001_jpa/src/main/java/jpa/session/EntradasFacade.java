/*
 * Stateless EJB for tickets; it adds to the inherited findAll a JPQL query for one user's tickets.
 */
package jpa.session;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import jpa.entities.Entradas;

@Stateless
public class EntradasFacade extends AbstractFacade<Entradas> {

    @PersistenceContext
    private EntityManager em;

    @Override
    protected EntityManager getEntityManager() {
        return em;
    }

    public EntradasFacade() {
        super(Entradas.class);
    }

    //Entradas de un usuario, de la primera a la última introducida
    public List<Entradas> EntradasUsuario(int idusuario) {
        // The path e.idusuario.idusuario joins to the Usuarios key; ordering by the identity id
        // gives purchase order, and a user with no tickets yields an empty list.
        return em.createQuery("SELECT e FROM Entradas e WHERE e.idusuario.idusuario = :idusuario ORDER BY e.identrada", Entradas.class)
                .setParameter("idusuario", idusuario)
                .getResultList();
    }
}
