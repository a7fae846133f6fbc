package com.syrovan.api;

public final class HMDefines$WifiConfig {
}
