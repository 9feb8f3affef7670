/*
 * Concrete ZKConnection that hands its arguments unchanged to the parent constructors, with or
 * without a data-change listener.
 */
package com.rentedex.ctp.zk;

import org.I0Itec.zkclient.IZkDataListener;

public class RentedexZKClient extends ZKConnection{


    public RentedexZKClient(String zkServer, String profile, String startPath,String defaultStartPath) {
        super(zkServer, profile, startPath,defaultStartPath);
    }

    public RentedexZKClient(String zkServer, String profile, String startPath,String defaultStartPath,IZkDataListener listener) {
        super(zkServer, profile, startPath,defaultStartPath,listener);
    }
}
