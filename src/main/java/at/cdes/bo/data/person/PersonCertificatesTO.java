/*
 * A serializable transfer object carrying a person's id, inverse common name, login flag and
 * login, plus a list of certificate transfer objects. It is built from a Person or filled through
 * setters.
 */
package at.cdes.bo.data.person;

import at.cdes.bo.data.certificate.CDESCertificateTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonCertificatesTO implements Serializable {
  
    private static final long serialVersionUID = 8112853000726176853L;

    private Integer id;
    private String name;
    private boolean mayLogin;
    private String login;
    
    /**
     * Starts as an empty list, so it is non-null until setCertificates replaces it; the Person
     * constructor leaves it empty.
     */
    private List<CDESCertificateTO> certificates = new ArrayList<CDESCertificateTO>();
    
    public PersonCertificatesTO() {
    }
    
    public PersonCertificatesTO(Person p) {
        id = p.getId();
        name = p.getInverseCommonName();
        // True only when both login and password are non-null and non-empty; for example, a set
        // login with an empty password gives false.
        mayLogin = p.getLogin()!=null && p.getLogin().length() > 0 && p.getPassword() != null && p.getPassword().length() > 0;
        login = p.getLogin();
    }
   
    public Integer getId() {
        return id;
    }
    public void setId(Integer id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isMayLogin() {
        return mayLogin;
    }
    public void setMayLogin(boolean mayLogin) {
        this.mayLogin = mayLogin;
    }
    public String getLogin() {
        return login;
    }
    public void setLogin(String login) {
        this.login = login;
    }
    public List<CDESCertificateTO> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<CDESCertificateTO> certificates) {
        this.certificates = certificates;
    }
    
}
