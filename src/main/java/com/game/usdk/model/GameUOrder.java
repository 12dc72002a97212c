package com.game.usdk.model;

/**
 * An order as the game places it; its fields are sent as they are named.
 */
public class GameUOrder {
    /**
     * Public fields, so fieldsOf sends each by its name. A null one is left out of the request.
     */
    public String cpOrderId;
    public String amount;
    public String productId;
    public String productName;
    public String productDesc;
    public String roleId;
    public String serverId;
}
