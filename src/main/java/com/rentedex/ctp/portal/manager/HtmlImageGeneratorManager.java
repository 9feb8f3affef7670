package com.rentedex.ctp.portal.manager;

public interface HtmlImageGeneratorManager {
}
