/*
 * Has exactly the fields and behaviour of AddElasticBandRequestParams, adding nothing.
 */
package com.nornetia.model.training;

public class SetElasticBandRequestParams extends AddElasticBandRequestParams {
}
