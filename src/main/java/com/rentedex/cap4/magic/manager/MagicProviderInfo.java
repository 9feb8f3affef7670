package com.rentedex.cap4.magic.manager;

/**
 * 注册服务快速注册出的一个提供者（registerProviders的结果项；尚无实现与调用者读取其成员）。
 */
public class MagicProviderInfo {
}
