package com.syrovan.api;

public final class HMDefines$ChannelCapacity {
  public int a;
  public int b;
  public int c;
}
