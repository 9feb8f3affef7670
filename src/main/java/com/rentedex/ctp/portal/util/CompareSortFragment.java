package com.rentedex.ctp.portal.util;

public class CompareSortFragment {
}
