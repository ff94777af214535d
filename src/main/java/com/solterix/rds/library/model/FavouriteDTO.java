package com.solterix.rds.library.model;

/**
 * A favourite (onDMFavourites). No member is used yet.
 */
public class FavouriteDTO {
}
