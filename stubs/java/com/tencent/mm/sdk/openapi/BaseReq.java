// Stand-in for the WeChat open SDK's request base class (com.tencent.mm.sdk.openapi.BaseReq): the
// real SDK hands requests to the WeChat client app, which cannot be had here.
package com.tencent.mm.sdk.openapi;

/** A request handed to the WeChat client. */
public abstract class BaseReq {
}
