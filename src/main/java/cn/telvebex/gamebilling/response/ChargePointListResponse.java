/*
 * Wraps the list of ChargePoint items found under the "consumercodelist" element and exposes it
 * through getChargePoints and a matching array attribute.
 */
package cn.telvebex.gamebilling.response;

import cn.telvebex.gamebilling.resource.ChargePoint;
import cn.telvebex.sdk.attribute.ArrayAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;
import cn.telvebex.sdk.response.ListResponse;

import java.util.List;

public class ChargePointListResponse extends ListResponse {

  /**
   * Null until the attribute or the setter fills it, so callers of getChargePoints must handle
   * null.
   */
  List<ChargePoint> mChargePoints;

  public List<ChargePoint> getChargePoints() {
    return mChargePoints;
  }

  public void setChargePoints(List<ChargePoint> chargePoints) {
    this.mChargePoints = chargePoints;
  }

  public static ResourceClass getResourceClass() {
    ResourceClass klass = new ResourceClass(ChargePointListResponse.class, "consumercodelist") {

      @Override
      public Resource factory() {
        return new ChargePointListResponse();
      }
    };
    // The array attribute is declared with ChargePoint.class as its element type. set stores the
    // given list itself with an unchecked cast, so a list holding anything but ChargePoint items
    // fails with ClassCastException only when an element is read.
    klass.getAttributes().put("consumercodelist", new ArrayAttribute(ChargePoint.class) {

      @SuppressWarnings("unchecked")
      @Override
      public void set(Resource obj, List<?> values) {
        ((ChargePointListResponse) obj).mChargePoints = (List<ChargePoint>) values;
      }

      @Override
      public List<? extends Resource> get(Resource obj) {
        return ((ChargePointListResponse) obj).mChargePoints;
      }
    });
    return klass;
  }
}
