/*
 * EntityParser.parse(type, json) turns a server reply envelope into the entity class given. The
 * tests cover the "entity" object with a top-level "sessionId", and the "entities" array with its
 * "page" block. They also check that a reply lacking the expected key parses to null. Parsing the
 * row type itself against "entities" returns a plain List.
 */
package com.calbenex.lib.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbenex.diapersapp.entity.DataTimesListEntity;
import com.calbenex.diapersapp.entity.LoginEntity;
import com.calbenex.diapersapp.entity.UserInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntityParserTest {

    @Test
    public void entityEnvelopeFillsNestedUserAndSession() throws Exception {
        // The user's fields sit inside "entity" while sessionId sits beside it, and "userName" is
        // the key that fills getName.
        String reply = "{\"status\":200,\"msg\":\"ok\",\"sessionId\":\"s-1\","
                + "\"entity\":{\"id\":7,\"phone\":\"13800000000\",\"userName\":\"Ann\"}}";
        LoginEntity login = (LoginEntity) EntityParser.parse(LoginEntity.class, reply);
        assertEquals("s-1", login.getSessionId());
        assertEquals(7, login.getUser().getId());
        assertEquals("Ann", login.getUser().getName());
    }

    @Test
    public void entitiesEnvelopeFillsListAndPage() throws Exception {
        // capacity arrives as the string "12.5" and is expected as the double 12.5; the second row
        // has no capacity at all.
        String reply = "{\"status\":200,\"entities\":[{\"hid\":3,\"startTime\":1000,\"endTime\":2000,\"isUrine\":true,"
                + "\"capacity\":\"12.5\"},{\"hid\":4,\"startTime\":3000,\"endTime\":4000,\"isUrine\":false}],"
                + "\"page\":{\"nextPage\":2,\"totalPages\":2,\"haveNextPage\":true}}";
        DataTimesListEntity list = (DataTimesListEntity) EntityParser.parse(DataTimesListEntity.class, reply);
        assertTrue(list.isResultOk());
        assertEquals(2, list.getTimes().size());
        assertEquals(3, list.getTimes().get(0).id);
        assertEquals(12.5, list.getTimes().get(0).capacity, 0.001);
        assertFalse(list.getTimes().get(1).isUrine);
        assertTrue(list.getPage().isHaveNextPage());
        assertEquals(2, list.getPage().nextPage);
    }

    @Test
    public void rootKeyIsReadOnlyAtTopLevelAndMissingRootGivesNull() throws Exception {
        UserInfoEntity user = (UserInfoEntity) EntityParser.parse(UserInfoEntity.class,
                "{\"status\":200,\"entity\":{\"id\":9,\"userName\":\"Bo\"}}");
        assertEquals(9, user.getId());
        assertNull(EntityParser.parse(UserInfoEntity.class, "{\"status\":300,\"msg\":\"no\"}"));
        // Given the row class instead of the list entity, parse returns a List, and an empty array
        // yields an empty list.
        List<?> none = (List<?>) EntityParser.parse(com.calbenex.diapersapp.entity.DataTimesEntity.class,
                "{\"status\":200,\"entities\":[]}");
        assertTrue(none.isEmpty());
    }
}
