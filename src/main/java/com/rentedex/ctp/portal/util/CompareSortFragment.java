package com.rentedex.ctp.portal.util;

// generated-skeleton
public class CompareSortFragment {
}
