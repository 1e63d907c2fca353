package com.quicksdk.bean;

/**
 * One payment as the game asks for it. orderId is the SDK server's order id, set once the order is
 * registered and sent as the purchase's developer payload; price and unit start as the game's
 * amount and currency and are replaced by the server's.
 */
public class GooglePayParams {

    private String roleId;

    private String serverId;

    private String cpOrderId;

    private String gameGoodsId;

    private String googleGoodsId;

    private float goodsPrice;

    private String extData;

    private String goodsPriceUnit;

    private String orderId;

    /**
     * @param roleId    the game's role id
     * @param zoneId    the zone (server) id
     * @param orderId   the game's order id
     * @param goodsId   the game's goods id
     * @param productId the store product id
     * @param amount    the price
     * @param extra     extra data handed back with the order
     * @param currency  the price's currency
     */
    public GooglePayParams(String roleId, String zoneId, String orderId, String goodsId,
                           String productId, float amount, String extra, String currency) {
        this.roleId = roleId;
        this.serverId = zoneId;
        this.cpOrderId = orderId;
        this.gameGoodsId = goodsId;
        this.googleGoodsId = productId;
        this.goodsPrice = amount;
        this.extData = extra;
        this.goodsPriceUnit = currency;
    }

    public String getServerId() {
        return serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public String getExtData() {
        return extData;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(float goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }
}
