/*
 * Untyped Serializable holder for one ID string, twelve numbered string values and two photo path
 * strings, each with its own getter and setter. No field has a fixed meaning, type conversion or
 * validation here, so each caller decides what the numbered slots hold. No serialVersionUID is
 * declared, so Java computes one from the class structure, and adding, removing or renaming a
 * field changes it and breaks reading of instances serialized earlier.
 */
package com.telvavan.dnc.entity;

import java.io.Serializable;

public class ParamEntity implements Serializable {
    /**
     * Every field starts as null, and its getter returns null until the matching setter is called.
     */
    private String myID;
    public String getMyID()
    {
        return myID;
    }
    public void setMyID( String value)
    {
        myID = value;
    }

    /**
     * The numbered value slots are independent of one another, so setting one never clears or
     * shifts another.
     */
    private String myValue01;
    public String getMyValue01()
    {
        return myValue01;
    }
    public void setMyValue01( String value)
    {
        myValue01 = value;
    }

    private String myValue02;
    public String getMyValue02()
    {
        return myValue02;
    }
    public void setMyValue02( String value)
    {
        myValue02 = value;
    }

    private String myValue03;
    public String getMyValue03()
    {
        return myValue03;
    }
    public void setMyValue03( String value)
    {
        myValue03 = value;
    }

    private String myValue04;
    public String getMyValue04()
    {
        return myValue04;
    }
    public void setMyValue04( String value)
    {
        myValue04 = value;
    }

    private String myValue05;
    public String getMyValue05()
    {
        return myValue05;
    }
    public void setMyValue05( String value)
    {
        myValue05 = value;
    }

    private String myValue06;
    public String getMyValue06()
    {
        return myValue06;
    }
    public void setMyValue06( String value)
    {
        myValue06 = value;
    }

    private String myValue07;
    public String getMyValue07()
    {
        return myValue07;
    }
    public void setMyValue07( String value)
    {
        myValue07 = value;
    }

    private String myValue08;
    public String getMyValue08()
    {
        return myValue08;
    }
    public void setMyValue08( String value)
    {
        myValue08 = value;
    }

    private String myValue09;
    public String getMyValue09()
    {
        return myValue09;
    }
    public void setMyValue09( String value)
    {
        myValue09 = value;
    }

    private String myValue10;
    public String getMyValue10()
    {
        return myValue10;
    }
    public void setMyValue10( String value)
    {
        myValue10 = value;
    }

    private String myValue11;
    public String getMyValue11()
    {
        return myValue11;
    }
    public void setMyValue11( String value)
    {
        myValue11 = value;
    }

    private String myValue12;
    public String getMyValue12()
    {
        return myValue12;
    }
    public void setMyValue12( String value)
    {
        myValue12 = value;
    }

    /**
     * Both photo paths are plain strings, and nothing checks that they point to an existing file.
     */
    private String myPhotoPath1;
    public String getMyPhotoPath1()
    {
        return myPhotoPath1;
    }
    public void setMyPhotoPath1( String value)
    {
        myPhotoPath1 = value;
    }

    private String myPhotoPath2;
    public String getMyPhotoPath2()
    {
        return myPhotoPath2;
    }
    public void setMyPhotoPath2( String value)
    {
        myPhotoPath2 = value;
    }
}
