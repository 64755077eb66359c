// Stand-in for the Tencent ad SDK (an ad service): a request for an ad.
package com.qq.e.ads;

public class AdRequest {
}
