package com.eldevex.microatmsdk.data;

/**
 * Gson model for one entry of the manufacturer list; the SDK reads none of its fields.
 */
public class MicroAtmManufacturerModel {
}
