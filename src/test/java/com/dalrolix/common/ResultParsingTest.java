/*
 * Checks that the JSON reply envelopes parse into typed objects. ResultOne carries a single data
 * object and ResultMore carries a list, and each takes a fastjson TypeReference so that the
 * element type User reaches the parser despite erasure.
 */
package com.dalrolix.common;

import com.alibaba.fastjson.TypeReference;
import com.dalrolix.water.entity.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ResultParsingTest {

    @Test
    public void oneAndManyEnvelopesGiveTypedData() {
        // The anonymous TypeReference subclass is what keeps the generic argument User available
        // at runtime; a class literal alone could not carry it.
        ResultOne<User> one = ResultOne.fromJson(
                "{\"result\":\"success\",\"message\":\"\",\"data\":{\"account\":\"a\",\"key\":\"k\"}}",
                new TypeReference<ResultOne<User>>() {});
        assertEquals("success", one.getResult());
        assertEquals("k", one.getData().getKey());

        ResultMore<User> more = ResultMore.fromJson(
                "{\"result\":\"success\",\"data\":[{\"account\":\"a\"},{\"account\":\"b\"}]}",
                new TypeReference<ResultMore<User>>() {});
        assertEquals(2, more.getData().size());
        assertEquals("b", more.getData().get(1).getAccount());
    }

    @Test
    public void failureCarriesTheMessageAndNoData() {
        // A failure reply with null data still parses: the message comes through unchanged,
        // non-ASCII text included, and data is null.
        ResultOne<String> failure = ResultOne.fromJson("{\"result\":\"failure\",\"message\":\"账号或密码错误\",\"data\":null}",
                new TypeReference<ResultOne<String>>() {});
        assertEquals("账号或密码错误", failure.getMessage());
        assertNull(failure.getData());
    }
}
