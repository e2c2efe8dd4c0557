/*
 * Checks that JsonUtil parses both a JSON array string and the infor.listItems array inside a
 * response object into lists of the requested entity class, here District.
 */
package cn.selmenex.hm.pai.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import cn.selmenex.hm.pai.AppTestRunner;
import cn.selmenex.hm.pai.entity.District;

@RunWith(AppTestRunner.class)
public class JsonUtilTest {

    @Test
    public void listsHoldTheGivenEntityClass() throws Exception {
        String items = "[{\"name\":\"济南市\",\"charindex\":\"J\"}]";
        District city = JsonUtil.getObjectList(items, District.class).get(0);
        assertEquals("济南市", city.getName());
        JSONObject response = new JSONObject("{\"infor\":{\"listItems\":" + items + "}}");
        city = JsonUtil.getListItemsFormJsonObject(response, District.class).getFirst();
        assertEquals("J", city.getCharindex());
    }
}
