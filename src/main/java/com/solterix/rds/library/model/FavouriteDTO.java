package com.solterix.rds.library.model;

/**
 * A favourite (onDMFavourites). No member is used.
 */
public class FavouriteDTO {
}
