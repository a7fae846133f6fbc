/*
 * Groups the PlaySDK callback types as interfaces nested in a class that cannot be instantiated;
 * only pCallFunction declares a method, and the others declare none.
 */
package com.company.PlaySDK;

/**
 * Callback interfaces of the PlaySDK.
 */
public final class IPlaySDKCallBack {

    /**
     * Private, so the class serves only as a namespace for its nested interfaces.
     */
    private IPlaySDKCallBack() {
    }

    public interface GetWaterMarkInfoCallbackFuncEx {
    }

    public interface fCBDecode {
    }

    public interface fDemuxCBFun {
    }

    public interface fDisplayCBFun {
    }

    public interface fDrawCBFun {
    }

    public interface fFileTimeDoneCBFun {
    }

    public interface fRecordErrorCallBack {
    }

    public interface fVisibleDecCBFun {
    }

    public interface fpEncChangeCBFunEx {
    }

    public interface fpFileEndCBFun {
    }

    public interface fpFileRefDoneCBFunEx {
    }

    /**
     * Receives the captured microphone data of PLAYOpenAudioRecord.
     */
    public interface pCallFunction {
        void invoke(byte[] pData, int nDataLen, long pUserData);
    }
}
