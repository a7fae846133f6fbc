package com.syrovan.api;

public final class HMDefines$UserInfo {
  public int a;
}
