/*
 * Holds one purchasable item's code, name and price as strings, filled through the attribute table
 * registered under "consumercodeinfo". getPricePoint turns the price text into an int.
 */
package cn.telvebex.gamebilling.resource;

import cn.telvebex.sdk.attribute.StringAttribute;
import cn.telvebex.sdk.resource.Resource;
import cn.telvebex.sdk.resource.ResourceClass;

public class ChargePoint extends Resource {
  private String mConsumerCode;
  private String mConsumerName;
  private String mPrice;

  /**
   * Each key maps to one field through a set/get pair that casts to ChargePoint. The factory
   * yields an empty instance whose fields start null.
   */
  public static ResourceClass getResourceClass() {
    ResourceClass klass = new ResourceClass(ChargePoint.class, "consumercodeinfo") {

      @Override
      public Resource factory() {
        return new ChargePoint();
      }
    };
    klass.getAttributes().put("consumercode", new StringAttribute() {

      @Override
      public void set(Resource resource, String value) {
        ((ChargePoint) resource).mConsumerCode = value;
      }

      @Override
      public String get(Resource resource) {
        return ((ChargePoint) resource).mConsumerCode;
      }
    });
    klass.getAttributes().put("consumername", new StringAttribute() {

      @Override
      public void set(Resource resource, String value) {
        ((ChargePoint) resource).mConsumerName = value;
      }

      @Override
      public String get(Resource resource) {
        return ((ChargePoint) resource).mConsumerName;
      }
    });
    klass.getAttributes().put("price", new StringAttribute() {

      @Override
      public void set(Resource resource, String value) {
        ((ChargePoint) resource).mPrice = value;
      }

      @Override
      public String get(Resource resource) {
        return ((ChargePoint) resource).mPrice;
      }
    });
    return klass;
  }

  public void setConsumerCode(String mConsumerCode) {
    this.mConsumerCode = mConsumerCode;
  }

  public String getConsumerCode() {
    return mConsumerCode;
  }

  public void setConsumerName(String mConsumerName) {
    this.mConsumerName = mConsumerName;
  }

  public String getConsumerName() {
    return mConsumerName;
  }

  public void setPrice(String mPrice) {
    this.mPrice = mPrice;
  }

  public String getPrice() {
    return mPrice;
  }

  /**
   * Parses mPrice as a whole decimal number. Any failure gives 0, including a null price
   * (Integer.valueOf throws NumberFormatException on null) or text like "1.5", while "200" gives
   * 200. A real price of "0" also yields 0, so 0 alone does not signal a parse failure.
   */
  public int getPricePoint() {
    int i = 0;
    try {
      i = Integer.valueOf(mPrice);
    } catch (java.lang.NumberFormatException e) {
      // 价格无法解析时返回0
    }
    return i;
  }
}
