/*
 * Stateless EJB that stores users with native SQL and checks passwords against a salted PBKDF2
 * digest; InsertarUsuario and ComprobarPassword share the private resumen function, so both must
 * use the same iteration count and key length.
 */
package jpa.session;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import jpa.entities.Usuarios;

@Stateless
public class UsuariosFacade extends AbstractFacade<Usuarios> {

    @PersistenceContext
    private EntityManager em;

    @Override
    protected EntityManager getEntityManager() {
        return em;
    }

    public UsuariosFacade() {
        super(Usuarios.class);
    }

    //La contraseña se guarda como "sal:resumen" (PBKDF2, en Base64), nunca en claro
    public void InsertarUsuario(String nombre, String apellidos, String correo, int telefono, String password) {
        // A fresh random 16-byte salt per user gives two users with the same password different
        // stored values; in Base64 the salt takes 24 characters.
        byte[] sal = new byte[16];
        new SecureRandom().nextBytes(sal);
        String INSERT_SQL = "INSERT INTO usuarios (NOMBRE, APELLIDOS, CORREO, TELEFONO, PASSWORD) VALUES (?, ?, ?, ?, ?)";
        em.createNativeQuery(INSERT_SQL)
                .setParameter(1, nombre)
                .setParameter(2, apellidos)
                .setParameter(3, correo)
                .setParameter(4, telefono)
                .setParameter(5, Base64.getEncoder().encodeToString(sal) + ":" + Base64.getEncoder().encodeToString(resumen(password, sal)))
                .executeUpdate();
    }

    //Compara la contraseña escrita con la guardada por InsertarUsuario
    public static boolean ComprobarPassword(String password, String guardada) {
        // Base64 text never contains ':', so the split yields exactly the salt and the digest; a
        // stored value without ':' throws ArrayIndexOutOfBoundsException at partes[1].
        String[] partes = guardada.split(":");
        return MessageDigest.isEqual(Base64.getDecoder().decode(partes[1]), resumen(password, Base64.getDecoder().decode(partes[0])));
    }

    private static byte[] resumen(String password, byte[] sal) {
        try {
            // 600000 iterations and a 256-bit key give a 32-byte digest, 44 Base64 characters;
            // changing either value stops every stored password from matching.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), sal, 600000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException ex) {
            // Wraps a missing algorithm or a bad key spec as unchecked, so callers need no throws
            // clause.
            throw new IllegalStateException(ex);
        }
    }
}
