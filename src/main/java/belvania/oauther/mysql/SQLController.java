/*
 * Stores user records (username, password or its hash, and IP) in one table, backed by MySQL when
 * it is enabled and reachable, otherwise by a SQLite file in the plugin data folder. The
 * constructor reads the config, chooses the JDBC URL and credentials, and creates the table. After
 * that, write, get and remove each open a fresh connection through getConnection, run one
 * statement and close it. Passwords are hashed with the configured algorithm unless the hash
 * setting is "none".
 */
package belvania.oauther.mysql;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import belvania.cryptolib.CryptoLib;
import belvania.cryptolib.hashes.HashAlgorithm;
import belvania.oauther.Main;

import org.bukkit.configuration.file.FileConfiguration;

public class SQLController
{
	private String url;
	private String table_prefix;
	private String table_name;
	private String host;
	private String password;
	private String dbname;
	private String user;
	private int port;
	public boolean noEnc;
	public String algorithm;
	
	public SQLController() throws Exception
	{
		FileConfiguration config = Main.getInstance().getConfig();
		
		// "none" in any letter case turns hashing off, and algorithm then stays null.
		noEnc = config.getString("hash").toLowerCase().equalsIgnoreCase("none");
		if (!noEnc) algorithm = config.getString("hash").toLowerCase();
		table_prefix = config.getString("mysql.table_perfix");
		
		// For example, a prefix of "auth_" gives the table "auth_users".
		table_name = table_prefix + "users";
		
		Connection conn;
		
		Statement s;
		
		if (config.getBoolean("mysql.enable"))
		{
			port = config.getInt("mysql.port");
			host = config.getString("mysql.host");
			user = config.getString("mysql.user");
			dbname = config.getString("mysql.dbname");
			password = config.getString("mysql.password");
			
			this.url = "jdbc:mysql://" + this.host + ":" + this.port + "/" + this.dbname;
			
			try
			{
				// Any failure while loading the driver or connecting leads to the SQLite branch
				// below instead of the MySQL database.
				Class.forName("com.mysql.jdbc.Driver").newInstance();
				conn = getConnection();
			}
			catch (Exception ex)
			{
				// fall back to a local SQLite database when MySQL is unreachable
				File db = new File(Main.getInstance().getDataFolder(), "database.db");
				if (!db.exists())
				{
					db.createNewFile();
				}
				
				this.url = "jdbc:sqlite:" + Main.getInstance().getDataFolder() + File.separator + "database.db";
				Class.forName("org.sqlite.JDBC").newInstance();
				// Clearing user makes getConnection use the URL-only overload, so no credentials
				// are passed to SQLite.
				user = null;
				conn = getConnection();
				Main.getInstance().getLogger().warning("Failed to connect to MySQL, using SQLite");
			}
		}
		else
		{
			try
			{
				File db = new File(Main.getInstance().getDataFolder(), "database.db");
				if (!db.exists())
				{
					db.createNewFile();
				}
			}
			catch (Exception e)
			{
			}
			
			this.url = "jdbc:sqlite:" + Main.getInstance().getDataFolder() + File.separator + "database.db";
			Class.forName("org.sqlite.JDBC").newInstance();
			user = null;
			conn = getConnection();
		}
		
		// The connection opened while choosing the backend only proves it works; a new one is
		// opened to create the table.
		conn.close();
		conn = getConnection();
		
		s = conn.createStatement();
		// perform the query to create the table
		s.executeUpdate("CREATE TABLE IF NOT EXISTS " + table_name + " (`username` TEXT, `password` TEXT, `ip` TEXT);");
		
		s.close();
		conn.close();
	}
	
	public Connection getConnection() throws SQLException
	{
		// user is non-null only on the MySQL path, because both SQLite branches set it to null.
		if (this.user != null) { return DriverManager.getConnection(this.url, this.user, this.password); }
		return DriverManager.getConnection(this.url);
	}
	
	public void write(String username, String password, String ip)
	{
		try
		{
			Connection conn = getConnection();
			
			String coded = password;
			if (!this.noEnc) coded = this.hash(password, algorithm);
			
			// Each call inserts a new row, so writing an existing username again adds a second row
			// for it.
			PreparedStatement s = conn.prepareStatement("INSERT INTO " + table_name + " (`username`, `password`, `ip`) VALUES (?, ?, ?)");
			s.setString(1, username);
			s.setString(2, coded);
			s.setString(3, ip);
			s.executeUpdate();
			s.close();
			conn.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public String get(String username)
	{
		try
		{
			Connection conn = getConnection();
			PreparedStatement s = conn.prepareStatement("SELECT `password` FROM " + table_name + " WHERE `username`=?");
			s.setString(1, username);
			ResultSet res = s.executeQuery();
			// Only the first matching row is read, and an unknown user yields "" just as the catch
			// block does on any error.
			String pwd = res.next() ? res.getString("password") : "";
			s.close();
			conn.close();
			return pwd;
		}
		catch (Exception ex)
		{
			return "";
		}
	}
	
	public int remove(String username)
	{
		int count = 0;
		
		try
		{
			Connection conn = getConnection();
			PreparedStatement s = conn.prepareStatement("DELETE FROM " + table_name + " WHERE `username`=?");
			s.setString(1, username);
			// This is the number of rows deleted, so it counts every duplicate row for the name;
			// it stays 0 when nothing matches or an exception occurs.
			count = s.executeUpdate();
			s.close();
			conn.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return count;
	}
	
	public String hash(String text, String algorithmName) throws Exception
	{
		CryptoLib lib = new CryptoLib();
		
		// The algorithm is looked up by name through a new CryptoLib on every call.
		HashAlgorithm algorithm = lib.getHash(algorithmName);
		
		return algorithm.hash(text);
	}
}
