/*
 * Value holding one profile's nome, email, regiao and telefone strings, built by DatabaseProfiles
 * from a query row in that order. It has no setters and carries no row id or active flag.
 */
package br.com.brirozo.vcnomgtv.android.db;

/**
 * A viewer's registration, as stored by DatabaseProfiles.
 */
public class Profile
{
	private String nome = null;
	private String email = null;
	private String regiao = null;
	private String telefone = null;

	public Profile(String nome, String email, String regiao, String telefone)
	{
		this.nome = nome;
		this.email = email;
		this.regiao = regiao;
		this.telefone = telefone;
	}

	public String getNome()
	{
		return this.nome;
	}

	public String getEmail()
	{
		return this.email;
	}

	public String getRegiao()
	{
		return this.regiao;
	}

	public String getTelefone()
	{
		return this.telefone;
	}
}
