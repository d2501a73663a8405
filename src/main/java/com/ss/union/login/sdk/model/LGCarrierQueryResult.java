/*
 * Holds what the carrier lookup learned about the phone: the number, a normalized carrier token,
 * and the carrier's localized title, terms name and terms address. The static parse method fills
 * these fields from a raw phone and carrier string. The setters allow callers to overwrite any
 * field afterward. The class is Serializable and marked @Keep, so it can be stored or passed as a
 * serialized object and is not removed or renamed when the code is shrunk.
 */
package com.ss.union.login.sdk.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.ss.union.gamecommon.util.ResourceHelper;

import java.io.Serializable;

@Keep
public class LGCarrierQueryResult implements Serializable
{
    private String mCarrierTitle;
    private String mPhone;
    private String mCarrierProtocol;
    private String mCarrierProtocolUrl;
    /**
     * Set only by parse or the setter, and holds one of "mobile", "unicom" or "telecom", or null
     * when the carrier was not recognized.
     */
    private String mCarrier;

    /**
     * The phone is stored even when the carrier is empty or unknown, so callers can always read
     * the number back.
     */
    public static LGCarrierQueryResult parse(String phone,String carrier){
        LGCarrierQueryResult result=new LGCarrierQueryResult();
        result.setPhone(phone);
        // An empty or null carrier leaves title, protocol, URL and carrier token all null.
        if(TextUtils.isEmpty(carrier)){
            return result;
        }
        // Matching is by substring and runs in this order, so a carrier string containing both
        // "mobile" and "telecom" is treated as mobile. A string such as "unicom_4g" yields the
        // token "unicom". A string that matches none of the three leaves every field except the
        // phone null.
        if(carrier.contains("mobile")){
            // The title and terms text come from resources, so they follow the app's current
            // locale.
            result.mCarrierTitle=ResourceHelper.getInstance().getString("lg_login_mobile_carrier");
            result.mCarrierProtocol=ResourceHelper.getInstance().getString("lg_login_mobile_carrier_terms_of_service");
            result.mCarrierProtocolUrl="https://wap.cmpassport.com/resources/html/contract.html";
            result.mCarrier="mobile";
        }else if(carrier.contains("unicom")){
            result.mCarrierTitle=ResourceHelper.getInstance().getString("lg_login_unicom_carrier");
            result.mCarrierProtocol=ResourceHelper.getInstance().getString("lg_login_unicom_carrier_terms_of_service");
            result.mCarrierProtocolUrl="https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
            result.mCarrier="unicom";
        }else if(carrier.contains("telecom")){
            result.mCarrierTitle=ResourceHelper.getInstance().getString("lg_login_telecom_carrier");
            result.mCarrierProtocol=ResourceHelper.getInstance().getString("lg_login_telecom_carrier_terms_of_service");
            result.mCarrierProtocolUrl="https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
            result.mCarrier="telecom";
        }
        return result;
    }

    public String getCarrierTitle()
    {
        return mCarrierTitle;
    }

    public void setCarrierTitle(String carrierTitle)
    {
        this.mCarrierTitle = carrierTitle;
    }

    public String getPhone()
    {
        return mPhone;
    }

    public void setPhone(String phone)
    {
        this.mPhone = phone;
    }

    public String getCarrierProtocol()
    {
        return mCarrierProtocol;
    }

    public void setCarrierProtocol(String carrierProtocol)
    {
        this.mCarrierProtocol = carrierProtocol;
    }


    public String getCarrierProtocolUrl()
    {
        return mCarrierProtocolUrl;
    }

    public void setCarrierProtocolUrl(String carrierProtocolUrl)
    {
        this.mCarrierProtocolUrl = carrierProtocolUrl;
    }

    public String getCarrier()
    {
        return mCarrier;
    }

    public void setCarrier(String carrier)
    {
        this.mCarrier = carrier;
    }
}
