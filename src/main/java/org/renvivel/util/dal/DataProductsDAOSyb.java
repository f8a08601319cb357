package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * DataProductsDAO on a JDBC database (Sybase, or any other the URL names). The table holds a
 * file_name and a dp_id column, as the shipped sql/data_products.sql creates it.
 */
public class DataProductsDAOSyb implements DataProductsDAO
{
	static final Logger logger = Logger.getLogger(DataProductsDAOSyb.class);

	private static final String classLogName = "DataProductsDAOSyb";

	private final Connection connection;
	private final String query;

	/**
	 * Connects to the database at once, so wrong settings fail here.
	 */
	public DataProductsDAOSyb(String url, String user, String password, String table)
		throws DAOException
	{
		final String methodLogName = classLogName + "::DataProductsDAOSyb()";
		logger.trace(methodLogName);
		try
		{
			connection = DriverManager.getConnection(url, user, password);
		}
		catch (SQLException e)
		{
			throw new DAOException("Unable to connect to [" + url + "] as [" + user + "]: " + e.getMessage());
		}
		query = "SELECT dp_id FROM " + table + " WHERE file_name = ?";
		logger.info(methodLogName + " - connected to [" + url + "].");
	}

	@Override
	public synchronized String getDpId(String fileName) throws DAOException
	{
		final String methodLogName = classLogName + "::getDpId()";
		logger.trace(methodLogName);
		try (PreparedStatement statement = connection.prepareStatement(query))
		{
			statement.setString(1, fileName);
			try (ResultSet result = statement.executeQuery())
			{
				String dpId = result.next() ? result.getString(1) : null;
				logger.debug(methodLogName + " - [" + fileName + "] is [" + dpId + "]");
				return dpId;
			}
		}
		catch (SQLException e)
		{
			throw new DAOException("Unable to look up [" + fileName + "]: " + e.getMessage());
		}
	}
}
