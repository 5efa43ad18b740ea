/*
 * Plain JUnit test, without Robolectric, of how resource classes bind XML. It parses small DOM
 * documents and checks that Charge and ChargePointListResponse fill each getter from the element
 * registered for it.
 */
package cn.telvebex.gamebilling.resource;

import static org.junit.Assert.assertEquals;

import cn.telvebex.gamebilling.response.ChargePointListResponse;

import org.junit.Test;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class ResourceBindingTest {

    /**
     * Parses the text as UTF-8 and returns the root element, which is the node the resource
     * classes' parse methods take.
     */
    private static Element xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
    }

    @Test
    public void resourceClassesFillTheirFieldsByTheRegisteredKeys() throws Exception {
        // Each child tag of resource maps to one Charge field. Joining the seven getters with bars
        // checks all of them in a single assertion.
        Charge charge = (Charge) Charge.getResourceClass().parse(xml("<resource><usr-buy-url>http://b/buy</usr-buy-url>"
                + "<usr-buy-sms>10659</usr-buy-sms><usr-buy-smscode>SC</usr-buy-smscode><sms-check-string>CHK</sms-check-string>"
                + "<usr-tb-cid>c</usr-tb-cid><usr-tb-chid>ch</usr-tb-chid><usr-tb-cpid>cp</usr-tb-cpid></resource>"));
        assertEquals("http://b/buy|10659|SC|CHK|c|ch|cp", charge.getBuyUrl() + "|" + charge.getBuySms() + "|"
                + charge.getBuySmsCode() + "|" + charge.getBuySmsCheck() + "|" + charge.getOnlineGameCID() + "|"
                + charge.getOnlineGameCHID() + "|" + charge.getOnlineGameCPID());

        // The list sits inside a wrapper element of the same name, and each consumercodeinfo
        // becomes one ChargePoint in document order.
        ChargePointListResponse list = (ChargePointListResponse) ChargePointListResponse.getResourceClass().parse(xml(
                "<consumercodelist><consumercodelist>"
                + "<consumercodeinfo><consumercode>001</consumercode><consumername>Gold</consumername><price>5</price></consumercodeinfo>"
                + "<consumercodeinfo><consumercode>002</consumercode><price>1.5</price></consumercodeinfo>"
                + "</consumercodelist></consumercodelist>"));
        List<ChargePoint> points = list.getChargePoints();
        assertEquals(2, points.size());
        assertEquals("001 Gold 5", points.get(0).getConsumerCode() + " " + points.get(0).getConsumerName() + " "
                + points.get(0).getPricePoint());
        assertEquals("002", points.get(1).getConsumerCode());
        // The second point has no name and a price of 1.5, and the test expects its price point to
        // read back as 0.
        assertEquals(0, points.get(1).getPricePoint());
    }
}
