package com.rentedex.ctp.portal.manager;

// generated-skeleton
public interface HtmlImageGeneratorManager {
}
