package org.renvivel.util.dal;

/**
 * Resolves file names to data product ids.
 */
public interface DataProductsDAO
{
	/**
	 * @return the data product id of the file, or null when the name is unknown.
	 */
	String getDpId(String fileName) throws DAOException;
}
