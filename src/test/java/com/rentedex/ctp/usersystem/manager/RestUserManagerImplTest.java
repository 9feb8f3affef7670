package com.rentedex.ctp.usersystem.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.usersystem.dao.RestUserDao;
import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.FlipInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** A REST user is created with its password stored encoded, then checked as the token service checks it. */
public class RestUserManagerImplTest {

    /** Keeps the users in a list, as the table would. */
    private static class ListDao implements RestUserDao {
        final List<RestUser> rows = new ArrayList<RestUser>();
        public void insertUser(RestUser user) { rows.add(user); }
        public void updateUser(RestUser user) { }
        public List<RestUser> findUser(Class c) { return new ArrayList<RestUser>(rows); }
        public List<RestUser> findUser(Class c, FlipInfo fi) { return findUser(c); }
        public RestUser getUserByLoginName(String loginName) { return null; }
        public FlipInfo findUser(FlipInfo userFlipInfo, Map params) { return userFlipInfo; }
        public RestUser findUserById(Long id) { return null; }
        public void deleteUser(RestUser user) { rows.remove(user); }
    }

    private static RestUser user(String login, String password, int enabled) {
        RestUser u = new RestUser();
        u.setLoginName(login);
        u.setUserName(login);
        u.setPassWord(password);
        u.setEnabled(enabled);
        return u;
    }

    @Test
    public void createdUserAuthenticatesWithItsPasswordOnly() throws Exception {
        RestUserManagerImpl manager = new RestUserManagerImpl();
        ListDao dao = new ListDao();
        manager.setRestUserDao(dao);

        Long id = manager.createUser(user("rest1", "Pwd#2026x", 1));
        assertNotEquals(Long.valueOf(0L), id);
        assertNotEquals("Pwd#2026x", dao.rows.get(0).getPassWord());
        assertTrue(manager.authenticate("rest1", "Pwd#2026x"));
        assertFalse(manager.authenticate("rest1", "wrong"));
        assertFalse(manager.authenticate("nobody", "Pwd#2026x"));
        // the same login name again is refused
        assertEquals(Long.valueOf(0L), manager.createUser(user("rest1", "other", 1)));
    }

    @Test
    public void userCreatedWithoutAPasswordHasNoKnownOne() throws Exception {
        RestUserManagerImpl manager = new RestUserManagerImpl();
        manager.setRestUserDao(new ListDao());
        manager.createUser(user("rest3", "~`@%^*#?", 1));
        assertFalse(manager.authenticate("rest3", "123456"));
        assertFalse(manager.authenticate("rest3", "~`@%^*#?"));
    }

    @Test
    public void disabledUserIsRefused() throws Exception {
        RestUserManagerImpl manager = new RestUserManagerImpl();
        manager.setRestUserDao(new ListDao());
        manager.createUser(user("rest2", "Pwd#2026y", 0));
        assertFalse(manager.authenticate("rest2", "Pwd#2026y"));
    }
}
